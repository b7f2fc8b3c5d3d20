/*
 * Permission helper for a PermissionActivity. Requests and rationale checks go through
 * ActivityCompat, and the shared logic in SupportPermissionHelper shows its dialog on the support
 * fragment manager returned here.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.activity.PermissionActivity;
import androidx.core.app.ActivityCompat;

public class CompatActivityPermissionHelper extends SupportPermissionHelper
{
    public CompatActivityPermissionHelper(PermissionActivity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions((Activity) getTarget(), permissions, requestCode);
    }

    @Override
    public Context getContext() { return (Context) getTarget(); }

    @Override
    public boolean hasPermission(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) getTarget(), perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // The cast holds because the constructor accepts only a PermissionActivity.
        return ((PermissionActivity) getTarget()).getSupportFragmentManager();
    }
}
