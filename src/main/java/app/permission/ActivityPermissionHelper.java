/*
 * Handles runtime permissions for a plain platform Activity. Requests and rationale checks go
 * through ActivityCompat, and the rationale appears as a RationaleDialogFragment on the activity's
 * platform fragment manager. PermissionHelper.forActivity picks this class for any activity that
 * is not a PermissionActivity.
 */
package app.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import app.rationale.RationaleDialogFragment;

public class ActivityPermissionHelper extends PermissionHelper
{
    public ActivityPermissionHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions((Activity) getTarget(), permissions, requestCode);
    }

    @Override
    public Context getContext() { return (Context)getTarget(); }

    @Override
    public boolean hasPermission(String perm) {
        // Returns true when the system says a rationale should be shown for perm. checkAndRequest
        // uses this to choose between showing the dialog and requesting directly.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) getTarget(), perm);
    }

    @Override
    public void showRationale(String message, String settings, String cancel, int theme, int requestCode,
                              String... permissions)
    {
        Activity activity = (Activity) getTarget();
        FragmentManager fm = activity.getFragmentManager();
        // Only one rationale dialog is shown at a time: if a fragment with this tag already
        // exists, the call returns without showing another.
        if (fm.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment)
        {
            Log.d("ActPermissionHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        RationaleDialogFragment.newInstance(settings, cancel, message, theme, requestCode, permissions)
                .showDialog(fm, "RationaleDialogFragment");
    }
}
