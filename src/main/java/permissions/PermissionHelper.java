package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Static permission calls for activities. Requests and rationale dialogs go through
 * app.permission.PermissionHelper; the activity hands its onRequestPermissionsResult to
 * onRequestPermissionsResult here, which reports to the callbacks below.
 */
public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public interface RationaleCallbacks {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String perm) {
        return app.permission.PermissionHelper.forActivity(activity).hasPermission(perm);
    }

    /**
     * True when the system will no longer show its prompt for one of the permissions (also true
     * before the first request).
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, String... perms) {
        app.permission.PermissionHelper helper = app.permission.PermissionHelper.forActivity(activity);
        for (String perm : perms) {
            if (helper.isDenied(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Already granted: reports the grant to the activity at once. Otherwise shows the rationale
     * first where the system asks for one, then requests.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (hasPermissions(activity, perms)) {
            int[] results = new int[perms.length];
            onRequestPermissionsResult(requestCode, perms, results, activity);
            return;
        }
        app.permission.PermissionHelper.forActivity(activity).checkAndRequest(rationale,
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), 0,
                requestCode, perms);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
