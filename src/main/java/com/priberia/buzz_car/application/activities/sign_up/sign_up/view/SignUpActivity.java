/*
 * Drives phone sign-up: text watchers copy the email, area code and phone fields into shared
 * fields, and a validated "send code" tap asks the SignUpPresenter to send a one-time code. The
 * presenter answers through onSendOtpSuccess/onSendOtpError and
 * onValidateOtpSuccess/onValidateOtpError. Success opens a reused RenewTokenDialog, whose
 * submitted code goes back to the presenter. An SMS read through request 1005 can also fill in the
 * code. After validation the user is saved and ScannerActivity starts for result, and its return
 * finishes this screen with RESULT_OK.
 */
package com.priberia.buzz_car.application.activities.sign_up.sign_up.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import com.priberia.buzz_car.prod.R;

import otp.OtpDialog;
import otp.OtpListener;
import otp.RenewTokenDialog;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;
import app.textwatcher.TextFieldStyler;
import signup.SignUpPresenter;
import sms.PhoneHintHelper;

public class SignUpActivity extends BaseActivity {

    /**
     * Kept trimmed by the text watcher; the phone number is stored as typed and may lose a leading
     * zero in validateFields.
     */
    public String email;
    public String phoneNumber;
    public String otpToken;
    /**
     * True when the cb_v marker is visible; it picks the area-code list, the phone length cap and
     * the validation rules.
     */
    public boolean passportType;
    public EditText emailField;
    public EditText phoneField;
    public String areaCode;
    public AppCompatAutoCompleteTextView areaCodeField;
    /**
     * Created on the first successful send and reused by later sends, resends and SMS results.
     */
    public RenewTokenDialog otpDialog;
    /**
     * Request code for ScannerActivity; its return, with any result code, finishes this screen.
     */
    public final int requestCode = 1003;


    private void bindViews() {
        emailField = findViewById(R.id.emailEdtTxt);
        phoneField = findViewById(R.id.phoneEdtTxt);
        areaCodeField = findViewById(R.id.areaCodeSpinner);

        // The area code field is attached without a layout, so the watcher below must not treat
        // its parent as a TextInputLayout.
        final TextFieldStyler textFieldStyler = new TextFieldStyler()
                .attachTextWatcher(this, emailField, findViewById(R.id.emailEdtTxt_parent))
                .attachTextWatcher(this, phoneField, findViewById(R.id.phoneEdtTxt_parent))
                .attachTextWatcher(this, areaCodeField, null);

        textFieldStyler.setListener(new TextFieldStyler.TextChangeListener() {
            @Override
            public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterTextChanged(EditText editText, Editable s) {
                // Typing clears the field's error on the grandparent TextInputLayout; the area
                // code field is skipped because it has no such layout.
                if (editText != areaCodeField)
                    ((TextInputLayout) editText.getParent().getParent()).setError(null);
                if (editText == emailField)
                    email = s.toString().trim();
                else if (editText == phoneField) {
                    phoneNumber = s.toString();
                } else if (editText == areaCodeField)
                    areaCode = s.toString();
            }

            @Override
            public void onBeforeTextChanged(EditText editText, CharSequence s, int start, int count, int after) {

            }
        });


        // Builds the first area-code list from user.isForeign(), so user must already be set when
        // initViews runs.
        AppUtil.setupPhoneCodeSpinner(this, areaCodeField, user.isForeign());
        areaCodeField.setOnClickListener(view -> showAreaCodeDropDown());
        // Focusing the field opens the list the same way a click does.
        areaCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    showAreaCodeDropDown();
            }
        });
    }

    private void setupTlvCheckbox() {
        // The checkbox is shown only when LocaleUtil.isLtrLanguageWithDefault(this, "he") returns
        // true.
        findViewById(R.id.cb).setVisibility(LocaleUtil.isLtrLanguageWithDefault(this, "he") ? View.VISIBLE : View.GONE);
        findViewById(R.id.cb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips cb_v visibility and sets passportType to the new state. It then
                // clears the chosen area code and rebuilds the list for that mode. Phone input is
                // capped at 10 characters when true, otherwise 7.
                passportType = findViewById(R.id.cb_v).getVisibility() == View.GONE;
                findViewById(R.id.cb_v).setVisibility(passportType ? View.VISIBLE : View.GONE);
                areaCodeField.setText("");
                AppUtil.setupPhoneCodeSpinner(SignUpActivity.this, areaCodeField, passportType);
                phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passportType ? 10 : 7)});
            }
        });
    }

    private void setupBottomLayer() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.sign_up_bottom_title_black_identify);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.sign_up_bottom_title_white_sms);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.sign_up_bottom_layer_btn_send_code);
        adjustScreenCenterGuideline();
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing beyond showing errors unless all three fields pass.
                if (validateFields(true)) {
                    proceedToNext();
                }
            }
        });
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once.
     * With showError false it only returns the verdict. It can also rewrite phoneNumber.
     */
    private boolean validateFields(boolean showError) {
        boolean isValid = true;
        Resources res = getResources();
        if (!(TextHelper.isNotBlank(email) && TextHelper.isEmailValid(email))) {
            isValid = false;
            if (showError) {
                ((TextInputLayout) findViewById(R.id.emailEdtTxt_parent)).setError(res.getString(R.string.error_required_field));
            }
            if (showError) {
                emailField.announceForAccessibility(res.getString(R.string.error_required_field));
            }
        }

        String areaCodeString = areaCodeField.getText().toString();
        // The area code passes when passportType is on or it starts with "05", and it must not
        // equal the hint text. For example, "054" passes in normal mode.
        if ((passportType || areaCodeString.startsWith("05")) && !areaCodeString.equals(getString(R.string.sign_up_area_code_hint))) {

        } else {
            isValid = false;
            if (showError) {
                areaCodeField.setError(res.getString(R.string.profile_error_phone));
                areaCodeField.announceForAccessibility(res.getString(R.string.profile_error_phone));
            }
        }
        // International prefixes are entered without the local leading zero
        boolean startsWithPlus = areaCodeString.startsWith("+");
        // With an international prefix one leading zero is dropped from the stored number, which
        // later sends also use. For example, "+44" with "07700900" becomes "7700900".
        if (startsWithPlus && phoneNumber != null && phoneNumber.startsWith("0"))
            phoneNumber = phoneNumber.substring(1);

        // Without "+" the number must be exactly 7 characters, as in "054" with "1234567". With
        // "+" it must be 5 to 12 characters, so "7700900" passes and "1234" fails.
        if ((TextHelper.isNotBlank(phoneNumber)) && (startsWithPlus || phoneNumber.length() == 7)
                && !(startsWithPlus && !(phoneNumber.length() >= 5 && phoneNumber.length() <= 12))) {


        } else {
            isValid = false;
            if (showError) {
                ((TextInputLayout) findViewById(R.id.phoneEdtTxt_parent)).setError(res.getString(R.string.error_required_field));
            }
            if (showError) {
                phoneField.announceForAccessibility(res.getString(R.string.error_required_field));
            }

        }

        return isValid;
    }


    /**
     * The back button is wired first, so it works even if later setup fails.
     */
    public void initViews() {
        setupBackButton();
        bindViews();
        setupTlvCheckbox();
        setupBottomLayer();

    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logDebug("request code: " + requestCode + ", result code: " + resultCode);
        // Matching the scanner's request code is enough; resultCode is not checked before
        // finishing.
        if (requestCode == this.requestCode) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1005 && resultCode == RESULT_OK && data != null && otpDialog != null) {
            // Uses the SMS text returned by the intent started from the SMS receiver callback.
            // Only a result for an open dialog is handled.
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            // The code sits at a fixed offset from the end of the SMS text
            if (message != null && message.length() >= 18)
                otpDialog.submitCode(message.substring(message.length() - 18, message.length() - 12));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        presenter = new SignUpPresenter(this);
        setTitle("2131821579 2131821580");
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
    }

    public void setupBackButton() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Also used for resends. It does not re-validate; it resends the current field values.
     */
    public void proceedToNext() {
        logDebug("onNext");
        showLoadingDialog(this);
        // The receiver callback starts the returned intent under request 1005, whose result
        // onActivityResult reads.
        AppUtil.registerSmsReceiver(this, new PhoneHintHelper.ActivityResultListener() {
            @Override
            public void onResult(Intent intent) {
                startActivityForResult(intent, 1005);
            }
        });

        // The presenter is called 1000 ms after the loading dialog appears. The user is created if
        // absent and given the phone, area code (as secondary id) and email.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SignUpPresenter) presenter).submitPhone(areaCode + phoneNumber, email, passportType);
                if (user == null) user = new User();
                user.setPhone(phoneNumber);
                user.setSecondaryId(areaCode);
                user.setEmail(email);
            }
        }, 1000);
    }


    public void onSendOtpError(String message) {
        try {
            // The error text is parsed as a SendOTPResponse. If it is not valid JSON, the catch
            // shows the raw text instead and disables the dialog's no-code button.
            BaseResponseV2 response = new Gson().fromJson(message, SendOTPResponse.class);
            logDebug("onSendOtpError: "+response.getErrorDescription());
            dismissLoadingDialog();

            // Error code 800 shows the support dialog, and confirming it closes this screen. Other
            // codes show the message in a neutral dialog and close the OTP dialog.
            if (response.getError() == 800) {
                showSupportErrorDialog(response.getErrorDescription(), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SignUpActivity.this.finish();
                    }
                });
            } else {
                buildNeutralDialog(message, true);
                if (otpDialog != null)
                    otpDialog.dismiss();
            }
        } catch (JsonSyntaxException error) {
            error.getStackTrace();
            logDebug("onSendOtpError: "+message);
            dismissLoadingDialog();
            if (otpDialog != null)
                otpDialog.disableNoCodeButton();
            buildNeutralDialog(message, true);
        }
    }

    /**
     * Shows the code dialog with the new token and registers the SMS receiver again, so an
     * arriving SMS can fill the code.
     */
    public void onSendOtpSuccess(String otpToken) {
        logDebug("onSendOtpSuccess");
        AnalyticsEvents.logOtpSent(this, passportType, "הרשמה",null);
        dismissLoadingDialog();
        showOtpDialog(otpToken);
        AppUtil.registerSmsReceiver(this, new PhoneHintHelper.ActivityResultListener() {
            @Override
            public void onResult(Intent intent) {
                startActivityForResult(intent, 1005);
            }
        });
    }

    /**
     * Keeps the dialog open, shows the error text and clears the pin input so the code can be
     * retyped.
     */
    public void onValidateOtpError(String message) {
        logDebug("onValidateOtpError: "+message);
        ((TextView) otpDialog.findViewById(R.id.otp_errorMessage)).setText(R.string.otp_error_message);
        ((PinField) otpDialog.findViewById(R.id.otpInput)).setText("");
        dismissLoadingDialog();
    }

    /**
     * Starts the scanner before closing the dialog; the dialog is closed only while the activity
     * is not finishing.
     */
    public void onValidateOtpSuccess(User user) {
        logDebug("onValidateOtpSuccess");
        saveUser(user,true);
        super.saveUser(user,true);
        startScanner();
        if (!isFinishing() && otpDialog != null)
            otpDialog.dismiss();
        dismissLoadingDialog();
    }

    public void showOtpDialog(String otpToken) {
        logDebug("otp token received");
        // Kept in a field because the dialog's listener reads it when a code is submitted, so a
        // resend's newer token is the one used.
        this.otpToken = otpToken;
        // The dialog is built once. Later calls only update the shown number, formatted as
        // areaCode-phoneNumber.
        if (otpDialog == null)
            otpDialog = new RenewTokenDialog(this, areaCode + "-" + phoneNumber, user.getSessionToken(), "הרשמה", passportType, new OtpListener() {
                @Override
                public void onCodeSubmitted(String code, final OtpDialog dialog) {
                    showLoadingDialog(SignUpActivity.this);
                    ((SignUpPresenter)presenter).submitOtp(SignUpActivity.this.otpToken, code, areaCode + phoneNumber, email);

                }

                @Override
                public void onResendRequested() {
                    // Resending reruns the send flow and clears the typed pin.
                    proceedToNext();
                    ((PinField) otpDialog.findViewById(R.id.otpInput)).setText("");
                }
            });
        else
            otpDialog.setPhone(areaCode + "-" + phoneNumber);
        if (!isFinishing())
            otpDialog.show();
    }

    private void startScanner() {
        // Clears the "registration_completed" flag before the scanner flow starts.
        getSharedPreferences("shared prefs", MODE_PRIVATE).edit().remove("registration_completed").apply();
        Intent i = new Intent(this, ScannerActivity.class);
        i.putExtra("intent key email", email);
        i.putExtra("isTlv", getIntent().getBooleanExtra("isTlv", false));
        i.putExtra("intent key passport type", passportType);
        i.putExtra("intent key flow id", "0");
        // The full number is also left in a static MyApp field for other screens.
        MyApp.phoneNumber = areaCode + phoneNumber;
        i.putExtra("state", 0);
        startActivityForResult(i, requestCode);
    }

    private void showAreaCodeDropDown() {
        // Re-derives passportType from cb_v before rebuilding the list, so the list matches the
        // checkbox.
        passportType = findViewById(R.id.cb_v).getVisibility() == View.VISIBLE;
        AppUtil.setupPhoneCodeSpinner(SignUpActivity.this, areaCodeField, passportType);
        // Opens the list after 100 ms. On IndexOutOfBoundsException it rebuilds the list and
        // retries once. A BadTokenException, raised when the window is gone, is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    areaCodeField.showDropDown();
                } catch (IndexOutOfBoundsException e) {
                    e.getStackTrace();
                    AppUtil.setupPhoneCodeSpinner(SignUpActivity.this, areaCodeField, passportType);
                    areaCodeField.showDropDown();
                }catch (WindowManager.BadTokenException e){
                    e.getStackTrace();
                }
            }
        }, 100);
    }
}
