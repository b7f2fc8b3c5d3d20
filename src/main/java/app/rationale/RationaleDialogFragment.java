/*
 * Shows a permission rationale dialog that cannot be cancelled and keeps all its settings in the
 * argument bundle. newInstance packs the labels, message, theme, request code and permissions
 * through toArguments, and onCreateDialog reads them back to build the AlertDialog. Both buttons
 * go through onClick to onButton. onButton first tells a host that implements the rationale
 * callbacks which button was pressed. It then either requests the permissions through the helper
 * or reports them denied to a host that implements the permission callbacks.
 */
package app.rationale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;

import app.permission.PermissionHelper;

/**
 * Rationale dialog for plain activities (platform fragment manager). The positive button asks for
 * the permissions; the negative one reports them denied to the activity.
 */
public class RationaleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static RationaleDialogFragment newInstance(String positiveButton, String negativeButton, String message,
                                                      int theme, int requestCode, String[] permissions) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
        fragment.setArguments(toArguments(positiveButton, negativeButton, message, theme, requestCode, permissions));
        return fragment;
    }

    /**
     * These key strings must match the ones read in onCreateDialog and onButton. A renamed key on
     * one side makes the read return null or 0.
     */
    static Bundle toArguments(String positiveButton, String negativeButton, String message,
                              int theme, int requestCode, String[] permissions) {
        Bundle args = new Bundle();
        args.putString("positiveButton", positiveButton);
        args.putString("negativeButton", negativeButton);
        args.putString("message", message);
        args.putInt("theme", theme);
        args.putInt("requestCode", requestCode);
        args.putStringArray("permissions", permissions);
        return args;
    }

    /**
     * Tells the host which button was pressed, then requests the permissions (accepted) or reports
     * them denied (declined).
     */
    static void onButton(Object host, PermissionHelper helper, boolean accepted, Bundle args) {
        int requestCode = args.getInt("requestCode");
        String[] perms = args.getStringArray("permissions");
        // A host that implements neither callback interface gets no notice, but the accepted path
        // still requests the permissions.
        if (host instanceof permissions.PermissionHelper.RationaleCallbacks) {
            if (accepted) ((permissions.PermissionHelper.RationaleCallbacks) host).onRationaleAccepted(requestCode);
            else ((permissions.PermissionHelper.RationaleCallbacks) host).onRationaleDenied(requestCode);
        }
        if (accepted) {
            helper.requestPermissions(requestCode, perms);
        } else if (host instanceof permissions.PermissionHelper.PermissionCallbacks) {
            ((permissions.PermissionHelper.PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
        }
    }

    public void showDialog(FragmentManager manager, String tag) {
        // Showing after the manager has saved its state would make the commit throw
        // IllegalStateException, so the dialog is dropped instead.
        if (!manager.isStateSaved()) {
            show(manager, tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot dismiss the dialog, so a button callback always
        // settles the request.
        setCancelable(false);
        Bundle args = getArguments();
        int theme = args.getInt("theme");
        // A theme of 0 or less means none was given, so the builder uses the activity's default
        // theme.
        AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(getActivity(), theme) : new AlertDialog.Builder(getActivity());
        return builder.setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positiveButton"), this)
                .setNegativeButton(args.getString("negativeButton"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE counts as accepted. The negative button passes false.
        onButton(getActivity(), PermissionHelper.forActivity(getActivity()), which == DialogInterface.BUTTON_POSITIVE, getArguments());
    }
}
