/*
 * Full-screen code-entry dialog built on OtpDialog with its own layout. It names btn_yes as the
 * confirm button before wiring the pin field and the listeners. The flow string chooses the back
 * icon and, for one value, moves that button to the end side. When the dialog is shown, the group
 * animation runs and then opens the keyboard. Stopping hides the keyboard through the host
 * activity.
 */
package otp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import androidx.core.content.ContextCompat;

public class RenewTokenDialog extends OtpDialog {

    /**
     * These copy constructor arguments the superclass also holds; this class reads only flow and
     * hostContext.
     */
    public final OtpListener listener;
    public final Context hostContext;
    public boolean isRenewal;
    public String flow;
    public String sessionToken;

    public RenewTokenDialog(Context context, String phone, String sessionToken, String sendType, boolean isRegisterFlow, OtpListener callback) {
        super(context, phone, sessionToken, sendType, isRegisterFlow, android.R.style.Theme_Light_NoTitleBar_Fullscreen, callback);
        this.hostContext = context;
        this.sessionToken = sessionToken;
        this.flow = sendType;
        this.isRenewal = isRegisterFlow;
        this.listener = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_renew_token);
        setupDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BaseActivity) hostContext).hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public void setupDialog() {
        // Must be set before setupListeners, which disables this button and attaches the confirm
        // handler.
        confirmBtn = findViewById(R.id.btn_yes);
        setupPinField();
        setupListeners();
        ImageView screenBack = findViewById(R.id.back);
        // That one flow value gets the close icon; every other value gets the back arrow.
        int drawable = flow.equals("השכרה") ? R.drawable.ic_close_icon : R.drawable.ic_go_backwards_icon;
        screenBack.setImageDrawable(ContextCompat.getDrawable(hostContext, drawable));

        // The keyboard is asked for at creation; once the show animation ends, animateLayout
        // clears the window's focus-blocking flags and forces it visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pinField.requestFocus();

        // The reveal animation is deferred until the dialog is shown.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animateLayout((ConstraintLayout)findViewById(R.id.dialog_otp_root));

            }
        });

        // in the rental flow the close button is moved to the end side
        if(flow.equals("השכרה")) {
            ConstraintLayout root = findViewById(R.id.dialog_otp_root);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(root);
            constraintSet.clear(R.id.back, ConstraintSet.START);
            constraintSet.connect(R.id.back, ConstraintSet.END, root.getId(), ConstraintSet.END);
            constraintSet.applyTo(root);
        }
    }
}
