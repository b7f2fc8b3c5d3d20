/*
 * Base dialog for typing a six-digit one-time code sent to a phone. Subclasses inflate the layout
 * and assign confirmBtn, then call setupPinField and setupListeners. Filling the pin field enables
 * the confirm button. Confirming checks that the code has six characters, clears the field, logs
 * an analytics event and hands the code and the dialog to the OtpListener. A "no code" button
 * stays locked behind a five-second countdown that restarts on each resend request. animateLayout
 * reveals the view group and then makes the window focusable and forces the keyboard open on the
 * pin field.
 */
package otp;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;
import app.util2.AnalyticsEvents;
import app.util2.TextHelper;

public abstract class OtpDialog extends BaseDialog {

    public String otpCode;
    public String phone;
    public String sessionId;
    public final String sendType;
    public Context ownerContext;
    public PinField pinField;
    public OtpListener callback;
    /**
     * Holds the constructor's isRegisterFlow flag; it is only passed on to analytics calls.
     */
    public boolean foreign;
    public View confirmBtn;

    /**
     * sessionToken is stored as sessionId, and theme goes straight to BaseDialog.
     */
    public OtpDialog(Context context, String phone, String sessionToken, String sendType, boolean isRegisterFlow, int theme, OtpListener callback) {
        super(context, theme);
        this.ownerContext = context;
        this.phone = phone;
        this.sessionId = sessionToken;
        this.sendType = sendType;
        this.foreign = isRegisterFlow;
        this.callback = callback;
    }

    @Override
    public void initViews() {
    }

    public void animateLayout(ConstraintLayout layout) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        // A visibility of 0 is View.VISIBLE, so the cloned constraints differ only in showing
        // viewsGroup.
        constraintSet.setVisibility(R.id.viewsGroup, 0);
        Transition transition = new AutoTransition().setDuration(250);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                // When no window is available the end handler returns without changing flags or
                // focus.
                Window window = getWindow();
                if (window == null)
                    return;
                // make the window focusable again so the keyboard can open for the pin field
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                findViewById(R.id.otpInput).requestFocus();
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionPause(@NonNull Transition transition) {

            }

            @Override
            public void onTransitionResume(@NonNull Transition transition) {

            }
        });
        // The delayed transition must begin before applyTo so that the constraint change is
        // captured and animated over 250 ms.
        TransitionManager.beginDelayedTransition(layout, transition);
        constraintSet.applyTo(layout);
    }

    public void submitCode(final String otp) {
        // A blank code is ignored.
        if (TextHelper.isNotBlank(otp)) {
            pinField.setText(otp);
            // The field is filled first; logging and the callback run 500 ms later on the Looper
            // of the thread that called submitCode.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnalyticsEvents.logOtpEntered(ownerContext, foreign, sendType, sessionId);
                    callback.onCodeSubmitted(otp, OtpDialog.this);
                }
            }, 500);
        }
    }

    /**
     * Does nothing when the layout has no noCodeBtn.
     */
    public void disableNoCodeButton() {
        final Button button = (Button) findViewById(R.id.noCodeBtn);
        if (button != null) {
            setViewEnabled(button, false);
        }
    }

    public void setupListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtpDialog.this.dismiss();
            }
        });
        // Confirm starts disabled; only the pin field's completion listener turns it back on.
        setViewEnabled(confirmBtn, false);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the field at click time rather than taken from the otpCode
                // stored on completion.
                otpCode = pinField.getText() + "";
                // For example, five digits only writes the error text, and only when the layout
                // has the error view; exactly six goes on.
                if (otpCode.length() != 6) {
                    if (findViewById(R.id.otp_errorMessage) != null) {
                        TextView errorMessage = findViewById(R.id.otp_errorMessage);
                        errorMessage.setText(getContext().getText(R.string.otp_error_message));
                    }
                } else {
                    // With no callback set, a six-digit code is neither cleared nor submitted.
                    if (callback != null) {
                        // The field is cleared and confirm disabled before handing off, so the
                        // same code cannot be submitted again until the field is completed anew.
                        pinField.setText("");
                        setViewEnabled(confirmBtn, false);
                        AnalyticsEvents.logOtpEntered(ownerContext, foreign, sendType, sessionId);
                        callback.onCodeSubmitted(otpCode, OtpDialog.this);
                    }
                }
            }
        });
        final Button noCodeButton = (Button) findViewById(R.id.noCodeBtn);
        if (noCodeButton != null) {
            // Counts down 5000 ms with 1000 ms ticks. Each tick replaces "*" in the label resource
            // with the seconds left and keeps the button disabled. For example, at 4200 ms left,
            // 4200 / 1000 gives 4, so the label shows " (4)".
            final CountDownTimer timer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Ticks that arrive while the dialog is not showing leave the button
                    // untouched.
                    if (isShowing()) {
                        int time = (int) (millisUntilFinished / 1000);
                        noCodeButton.setText(getContext().getResources().getString(R.string.otp_button_no_code).replace("*", " (" + time + ")"));
                        setViewEnabled(noCodeButton, false);
                    }
                }

                // At the end the "*" marker is removed with no count, and the button is enabled.
                public void onFinish() {
                    if (isShowing()) {
                        noCodeButton.setText(getContext().getResources().getString(R.string.otp_button_no_code).replace("*", ""));
                        setViewEnabled(noCodeButton, true);
                    }
                }
            };
            timer.start();
            noCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logNotReceiveCodeClick(ownerContext, sendType);
                    pinField.setText("");
                    TextView error = findViewById(R.id.otp_errorMessage);
                    error.setText("");
                    setViewEnabled(confirmBtn, false);
                    // Restarting the same timer locks the button for another five seconds before
                    // the resend is requested.
                    timer.start();
                    if (callback != null) {
                        callback.onResendRequested();
                    }
                }
            });
        }
    }

    public void setupPinField() {
        pinField = (PinField) findViewById(R.id.otpInput);
        // Completion only enables confirm and stores the text; nothing is submitted until the
        // button is tapped.
        pinField.setOnTextCompleteListener(new PinField.OnTextCompleteListener() {
            @Override
            public boolean onTextComplete(String text) {
                logDebug("onTextComplete");
                setViewEnabled(confirmBtn, true);
                otpCode = text;
                return true;
            }
        });
    }

    /**
     * A disabled view is also made unclickable and drawn at half opacity. Null views are ignored,
     * so callers can pass views a layout may not contain.
     */
    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
            view.setAlpha(enabled ? 1 : 0.5f);
        }
    }

    public void setCallback(OtpListener callback) {
        this.callback = callback;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
