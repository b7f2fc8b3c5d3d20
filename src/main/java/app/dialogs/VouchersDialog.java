/*
 * Dialog fragment with a close button and a link. The link opens the vouchers screen, passes the
 * user as the "user object" extra and logs an analytics event when the host is a BaseActivity.
 * onCreateView inflates the layout, sets it cancelable, changes the host window's dim and then
 * wires both buttons.
 */
package app.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import app.util2.AnalyticsEvents;

/**
 * Dialog fragment linking to the vouchers screen. Both buttons call dismiss and then notify the
 * listener, which may be null.
 */
public class VouchersDialog extends DialogFragment {
    public View rootView;
    /**
     * Both fields stay null after the no-argument constructor, which is the one the framework
     * calls when it recreates the fragment. In that case the link passes a null user and no
     * listener is notified.
     */
    public User user;
    public Listener listener;

    public VouchersDialog(User user, Listener listener) {
        this.user = user;
        this.listener = listener;
    }

    public VouchersDialog() {
    }

    private void setupButtons(View v){
        Button voucherDialogClose = v.findViewById(R.id.voucher_dialog_close);
        // The content description joins getString(R.string.desc_btn) with the label as read here. Later
        // label changes do not update it.
        voucherDialogClose.setContentDescription(getString(R.string.desc_btn) + voucherDialogClose.getText().toString());
        voucherDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        TextView voucherLink = v.findViewById(R.id.bubble_voucher_link);
        voucherLink.setContentDescription(getString(R.string.desc_btn) + voucherLink.getText().toString());
        voucherLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started before dismiss, so getActivity() is still attached when
                // the Intent is built.
                startActivity(new Intent(getActivity(), VouchersActivity.class).putExtra("user object", user));

                // The CRM id is read from the host activity's user, not from this dialog's user
                // field.
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    AnalyticsEvents.logVouchersView(getActivity(), ((BaseActivity) getActivity()).user.getCrmGuid());
                }

                // dismiss runs before onDismiss, so the listener sees the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private void setupViews(View v){
        setupButtons(v);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_vouchers, container, false);

        // Back presses may also close the dialog. Those paths do not call listener.onDismiss.
        setCancelable(true);


        // A dim amount of 0 leaves the screen behind the dialog undarkened. This is skipped when
        // getActivity() is null.
        if (getActivity() != null)
            getActivity().getWindow().setDimAmount(0.0f);

        setupViews(rootView);
        return rootView;
    }

    public interface Listener {
        void onDismiss();
    }
}
