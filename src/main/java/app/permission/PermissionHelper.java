/*
 * Base for the permission helpers. The factories pick a subclass by the type of the target, and
 * checkAndRequest drives the flow: it asks hasPermission for each permission, then either shows a
 * rationale or requests directly. Subclasses supply the target-specific request, rationale check,
 * dialog and context.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.activity.PermissionActivity;

public abstract class PermissionHelper
{
    /**
     * The Activity or Fragment this helper acts on; subclasses cast it back to that type.
     */
    public Object target;

    public PermissionHelper(Object target) {
        this.target = target;
    }

    public static PermissionHelper forActivity(Activity activity)
    {
        // A PermissionActivity gets the support-library path; any other activity falls back to the
        // platform fragment manager.
        if (activity instanceof PermissionActivity)
            return new CompatActivityPermissionHelper((PermissionActivity) activity);

        return new ActivityPermissionHelper(activity);
    }

    public static PermissionHelper forFragment(Fragment fragment)
    {
        return new FragmentPermissionHelper(fragment);
    }

    public abstract boolean hasPermission(String permission);
    public abstract void requestPermissions(int requestCode, String... permissions);

    public abstract void showRationale(String message, String positiveButton, String negativeButton,
                                       int theme, int requestCode, String... permissions);
    public abstract Context getContext();

    public Object getTarget() { return target; }

    /**
     * True when the subclass's hasPermission returns false for perm.
     */
    public boolean isDenied(String perm)
    {
        return !hasPermission(perm);
    }

    // Shows the rationale when any permission calls for it, otherwise requests right away.
    public void checkAndRequest(String rationale, String settings, String cancel, int theme,
                                int permissionRequestCode, String... permissions)
    {
        if (hasAnyPermission(permissions)) {
            showRationale(rationale, settings, cancel, theme, permissionRequestCode, permissions);
        } else {
            requestPermissions(permissionRequestCode, permissions);
        }
    }

    /**
     * Stops at the first permission whose hasPermission is true. An empty list yields false, so
     * checkAndRequest then requests without showing a dialog.
     */
    public boolean hasAnyPermission(String... permissions) {
        for (String perm : permissions) {
            if (hasPermission(perm)) {
                return true;
            }
        }
        return false;
    }
}
