/*
 * Shows a non-cancelable alert with a message and two buttons, built from the fragment's
 * arguments. newInstance packs the texts, theme, request code and permissions into the arguments,
 * and onCreateDialog reads them back. onClick hands the whole bundle to
 * RationaleDialogFragment.onButton with a PermissionHelper for the parent fragment, or for the
 * activity when there is none.
 */
package app.rationale;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.permission.PermissionHelper;

/**
 * Rationale dialog shown through a support fragment manager. Its host is the parent fragment
 * when there is one (FragmentPermissionHelper uses the child manager), else the activity.
 */
public class RationaleDialogFragmentCompat extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    public static RationaleDialogFragmentCompat newInstance(String message, String positiveButton, String negativeButton,
                                                            int theme, int requestCode, String[] permissions) {
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.setArguments(RationaleDialogFragment.toArguments(positiveButton, negativeButton, message, theme,
                requestCode, permissions));
        return fragment;
    }

    public void showDialog(FragmentManager manager, String tag) {
        // Showing after the manager has saved its state would commit a transaction too late and
        // throw, so in that case the dialog is skipped without notice.
        if (!manager.isStateSaved()) {
            show(manager, tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps can't close the dialog, so it ends only through one of its
        // buttons.
        setCancelable(false);
        Bundle args = requireArguments();
        int theme = args.getInt("theme");
        // A theme of 0, which is also what a missing key gives, falls back to the context's
        // default dialog theme.
        AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(requireContext(), theme) : new AlertDialog.Builder(requireContext());
        return builder.setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positiveButton"), this)
                .setNegativeButton(args.getString("negativeButton"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment parent = getParentFragment();
        // Only the positive button counts as accepted; the negative one reports false.
        boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
        if (parent != null) {
            RationaleDialogFragment.onButton(parent, PermissionHelper.forFragment(parent), accepted, requireArguments());
        } else {
            RationaleDialogFragment.onButton(getActivity(), PermissionHelper.forActivity(requireActivity()), accepted, requireArguments());
        }
    }
}
