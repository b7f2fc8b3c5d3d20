/*
 * Shared rationale display for helpers backed by androidx fragments. Each subclass supplies the
 * FragmentManager, and showRationale puts a RationaleDialogFragmentCompat on it under a fixed tag.
 */
package app.permission;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.rationale.RationaleDialogFragmentCompat;

public abstract class SupportPermissionHelper extends PermissionHelper
{
    public SupportPermissionHelper(Object target) {
        super(target);
    }

    /**
     * Activity helpers return the support fragment manager and fragment helpers return the child
     * manager. The tag lookup below searches only that manager.
     */
    public abstract FragmentManager getFragmentManager();

    @Override
    public void showRationale(String message, String settings, String cancel, int theme, int requestCode,
                              String... permissions)
    {

        FragmentManager fm = getFragmentManager();

        // Make sure we don't show a rationale fragment on top of an existing one.
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");
        if (fragment instanceof RationaleDialogFragmentCompat) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        RationaleDialogFragmentCompat dialogFragment = RationaleDialogFragmentCompat.newInstance(message, settings,
                cancel, theme, requestCode, permissions);
        // This tag must match the one in the lookup above, or repeated calls would stack dialogs.
        dialogFragment.showDialog(fm, "RationaleDialogFragmentCompat");
    }
}
