/*
 * Permission helper bound to an androidx Fragment. Requests, rationale checks and the context all
 * go through the fragment itself, so request results are delivered to that fragment.
 */
package app.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentPermissionHelper extends SupportPermissionHelper
{
    public FragmentPermissionHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestPermissions(int requestCode, String... permissions) {
        ((Fragment) getTarget()).requestPermissions(permissions, requestCode);
    }

    @Override
    public Context getContext() {
        // May be null while the fragment is not attached to a host.
        return ((Fragment) getTarget()).getContext();
    }

    @Override
    public boolean hasPermission(String perm) {
        return ((Fragment) getTarget()).shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // The child fragment manager scopes the rationale dialog to this fragment rather than to
        // its host activity.
        return ((Fragment) getTarget()).getChildFragmentManager();
    }
}
