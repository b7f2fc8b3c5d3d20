/*
 * Runs the sign-in screen: the user enters an ID or passport number, a license number and a birth
 * date, and the screen asks the presenter to register, then confirms an OTP code. Input fields
 * copy their text into the idNumber, licenseNumber and dateOfBirth fields, which validateFields
 * checks and doSignIn sends. When sign-in succeeds, the OTP dialog opens; the code is typed in or
 * read from an SMS returned under request 1005. After the code is confirmed, goToNextActivity
 * routes by userError through the welcome, contract, license-expired and scanner screens. It then
 * asks for location permission and opens MainActivity.
 */
package com.priberia.buzz_car.application.activities.sign_in.view;

import permissions.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.textwatcher.TextFieldStyler;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.application.activities.sign_up.welcome.SignUpWelcomeActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.application.dialogs.date_picker.DatePickerDialog;
import com.priberia.buzz_car.application.dialogs.license_expired.LicenseExpiredDialog;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.post.ValidateOTPResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import listeners.DatePickerListener;

import java.util.Date;
import java.util.List;

import otp.OtpDialog;
import otp.OtpListener;
import otp.RenewTokenDialog;

import signin.SignInPresenter;

import sms.PhoneHintHelper;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.LocaleUtil;

public class SignInActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    /**
     * Request codes checked in onActivityResult; the SMS consent result uses the literal 1005 and
     * the location permission request uses 1.
     */
    public final int requestCodeNext = 1002, requestCodeLicense = 1003, requestCodeScanner = 1004;
    public TextInputEditText idNumberEditText;
    public String idNumber, licenseNumber, dateOfBirth;
    public EditText dateOfBirthEditText, licenseNumberEditText;
    /**
     * True while passport input is on; it chooses the input types, length limits, the document
     * type sent ("PS" or "ID") and whether the license number is checked.
     */
    public boolean passportMode;
    public OtpDialog otpDialog;
    /**
     * Routing state read by goToNextActivity; it is set through setUserError, changed there while
     * stepping through screens, and reset to 0 after the license or scanner screens.
     */
    public int userError;

    public void setupInputFields() {
        idNumberEditText = findViewById(R.id.idNumberEdtTxt);
        licenseNumberEditText = findViewById(R.id.licenseNumberEdtTxt);
        dateOfBirthEditText = findViewById(R.id.dateOfBirthEdtTxt);
        // The birth date can only be set through the picker. When a date is already chosen, the
        // picker opens on that date instead of the default one.
        dateOfBirthEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateOfBirth == null || dateOfBirth.isEmpty()) {
                    showDefaultDatePicker();
                } else {
                    showDatePickerWithDate();
                }
            }
        });
        // Both watchers report to one listener, which uses the EditText it receives to tell the ID
        // field from the license field.
        new TextFieldStyler()
                .attachTextWatcher(this, idNumberEditText, findViewById(R.id.idNumberEdtTxt_parent))
                .attachTextWatcher(this, licenseNumberEditText, findViewById(R.id.licenseNumberEdtTxt_parent))
                .setListener(new TextFieldStyler.TextChangeListener() {
                    @Override
                    public void onBeforeTextChanged(EditText editText, CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(EditText editText, CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void onAfterTextChanged(EditText editText, Editable editable) {
                        ((TextInputLayout) editText.getParent().getParent()).setError(null);
                        if (editText == idNumberEditText) {
                            // The stored copy of the text is what validateFields and doSignIn
                            // read, not the view itself.
                            idNumber = editable.toString();
                        }
                        if (editText == licenseNumberEditText) {
                            licenseNumber = editable.toString();
                        }
                    }
                });
    }

    public void setupPassportToggle() {
        // The toggle is shown only when LocaleUtil.isLtrLanguageWithDefault returns true for this
        // context with "he" as the default.
        findViewById(R.id.cb).setVisibility(LocaleUtil.isLtrLanguageWithDefault(this, "he") ? View.VISIBLE : View.GONE);
        findViewById(R.id.cb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility of cb_v holds the toggle state: if it is GONE, the click turns
                // passport mode on and shows it.
                passportMode = findViewById(R.id.cb_v).getVisibility() == View.GONE;
                findViewById(R.id.cb_v).setVisibility(passportMode ? View.VISIBLE : View.GONE);
                int hint = passportMode ? R.string.sign_in_hint_passport_number : R.string.sign_in_hint_id_number;
                ((TextInputLayout)findViewById(R.id.idNumberEdtTxt_parent)).setHint(hint);
                idNumberEditText.setInputType(passportMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                licenseNumberEditText.setInputType(passportMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                // setFilters replaces all existing filters. In ID mode the ID is capped at 9
                // characters and the license at 7; passport mode allows 99 for both.
                idNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passportMode ? 99 : 9)});
                licenseNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passportMode ? 99 : 7)});
            }
        });
    }

    private void setupClickListeners() {
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors are shown, and the OTP analytics event is logged, before the request goes
                // out; a failed check sends nothing.
                if (validateFields(true)) {
                    AnalyticsEvents.logOtpSent(SignInActivity.this, passportMode, "כניסה לרשומים", null);
                    doSignIn(false);
                }
            }
        });
        findViewById(R.id.bottomLayer_privacyTxtVw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config loaded, a tap does nothing; otherwise the "Privacy_en" link is
                // used when the LTR check passes, and "Privacy" when it does not.
                if (MyApp.appSettings.getConfig() != null) {
                    String url = LocaleUtil.isLtrLanguageWithDefault(SignInActivity.this, "he") ? MyApp.appSettings.getConfig().getSetting("Privacy_en") : MyApp.appSettings.getConfig().getSetting("Privacy");
                    AppUtil.openUrl(SignInActivity.this, url);
                }
            }
        });
    }

    private void setBottomTexts() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.sign_in_bottom_title_black_fill);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.sign_in_bottom_title_white_details);
        ((TextView) findViewById(R.id.bottomLayer_privacyTxtVw)).setText(R.string.privacy_text);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.sign_in_button_next);
        adjustScreenCenterGuideline();
    }

    public void showDefaultDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.DateGroup.DATE_OF_BIRTH, user != null ? user.getDateOfBirth() : null, false, new DatePickerListener() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                // Stored as day/month/year; validateFields later needs exactly 10 characters and
                // parses "dd/MM/yyyy", so "05/03/1990" passes and "5/3/1990" (8 characters) does
                // not.
                dateOfBirth = day + "/" + month + "/" + year;
                dateOfBirthEditText.setText(dateOfBirth);
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setError(null);
                // The font is loaded from assets again on each pick and applied to the layout, so
                // its hint and error use it.
                Typeface myTypeface = Typeface.createFromAsset(SignInActivity.this.getAssets(), "FbAlfi-Medium.otf");
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setTypeface(myTypeface);
            }
        });
        dialog.show();
    }

    public void showDatePickerWithDate() {
        // Splits the stored "dd/MM/yyyy" text: "05/03/1990" gives day 5, month 3 and year 1990,
        // which are passed to setDate unchanged.
        String[] dateParts = dateOfBirth.split("/");
        int year = Integer.parseInt(dateParts[2]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[0]);
        // Same listener as showDefaultDatePicker; the only difference is the setDate call that
        // opens the picker on the existing date.
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.DateGroup.DATE_OF_BIRTH, user != null ? user.getDateOfBirth() : null, false, new DatePickerListener() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                dateOfBirth = day + "/" + month + "/" + year;
                dateOfBirthEditText.setText(dateOfBirth);
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setError(null);
                Typeface myTypeface = Typeface.createFromAsset(SignInActivity.this.getAssets(), "FbAlfi-Medium.otf");
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setTypeface(myTypeface);
            }
        });
        dialog.setDate(year, month, day).show();
    }

    private void openScanner() {
        // Clears the "registration_completed" flag in the "shared prefs" file (mode 0 is
        // MODE_PRIVATE) before the scanner starts.
        getSharedPreferences("shared prefs",0).edit().remove("registration_completed").apply();
        Intent mainIntent = new Intent(SignInActivity.this, ScannerActivity.class);
        mainIntent.putExtra("intent key flow id", "1");
        mainIntent.putExtra("intent key passport type", passportMode);
        // The result comes back under requestCodeScanner; success resumes routing, and failure
        // reopens the license-expired dialog.
        startActivityForResult(mainIntent, requestCodeScanner);
    }

    public void showLicenseExpiredDialog() {
        Intent mainIntent = new Intent(SignInActivity.this, LicenseExpiredDialog.class);
        // The dialog gets a flag that is true only for error 731; both 731 and 732 lead here,
        // along with a failed scanner result.
        mainIntent.putExtra("already expired", userError == 731);
        mainIntent.putExtra("license expired date", user.getLicenseExpirationDate());
        startActivityForResult(mainIntent, requestCodeLicense);
    }

    /**
     * The listener captures this call's token, so each new sign-in result must install a new
     * listener, even when the dialog is reused.
     */
    public void showOtpDialog(final String token, String phone) {
        logDebug("otp token: <hidden>");

        OtpListener otpListener = new OtpListener() {
            @Override
            public void onCodeSubmitted(String code, OtpDialog otpDialog) {
                logDebug("otp token: <hidden>");
                showLoadingDialog(SignInActivity.this);
                ((SignInPresenter) presenter).verifyOtp(token, code, user.getPhone(), user.getEmail());
            }

            @Override
            public void onResendRequested() {
                AnalyticsEvents.logOtpSent(SignInActivity.this, passportMode, "כניסה לרשומים", null);
                // A resend runs the whole sign-in request again with resend true, then clears the
                // pin field for the new code.
                doSignIn(true);
                ((PinField) otpDialog.findViewById(R.id.otpInput)).setText("");
            }
        };

        // The dialog is built once, as a RenewTokenDialog, and later calls only swap its callback
        // and phone, so the same dialog object stays open across resends.
        if (otpDialog == null) {
            otpDialog = new RenewTokenDialog(this, phone, user.getCrmGuid(),"כניסה לרשומים", passportMode, otpListener);
        } else {
            otpDialog.setCallback(otpListener);
            otpDialog.setPhone(phone);
        }

        // Showing a dialog from a finishing activity would fail, so the dialog is shown only while
        // the activity is alive.
        if (!isFinishing()) {
            otpDialog.show();
        }
    }

    public void doSignIn(boolean resend) {
        logDebug("doSignIn");

        showLoadingDialog(this);

        // The SMS receiver's callback launches the intent it is given under request 1005, and
        // onActivityResult pulls the OTP from that result.
        AppUtil.registerSmsReceiver(this, new PhoneHintHelper.ActivityResultListener() {
            @Override
            public void onResult(Intent intent) {
                startActivityForResult(intent, 1005);
            }
        });

        // A Handler with no Looper argument uses the current thread's Looper, so registerUser runs
        // on the UI thread about 2000 ms after the loading dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            ((SignInPresenter) presenter).registerUser(  SignInActivity.this,
                    passportMode ? "PS" : "ID", idNumber, licenseNumber, dateOfBirth, resend);

            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // The presenter must exist before initScreen, because the click handlers and OTP listener
        // cast and call it.
        presenter = new SignInPresenter(this);
        setTitle(getString(R.string.screen_title_sign_in) + " " + getString(R.string.screen_name_sign_in));
        initScreen();
    }

    public void initScreen() {
        // user.getCrmGuid() is read whether or not registered is true, so user must be non-null
        // when the screen starts.
        AnalyticsEvents.logScreenEvent(this, "login_click", registered ? user.isForeign() ? "תייר" : "ישראלי" : "לא ידוע", getIntent().getStringExtra("screen"), user.getCrmGuid());
        setupPassportToggle();
        setupClickListeners();
        setupInputFields();
        setBottomTexts();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the grant results to PermissionHelper, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted (perms).
        if (requestCode == 1) {
            // Request code 1 is the location request made in goToMainWithPermission and
            // onPermissionsDenied.
            goToMainActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        if (requestCode == 1) {
            // When no rationale should be shown (permission permanently denied), the user may open
            // app settings or press OK, which finishes this screen. Otherwise the permission is
            // requested again.
            if (!PermissionHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_no_permission_title).setMessage(R.string.dialog_no_permission_location).setIcon(R.drawable.ic_launcher_flag).setPositiveButton(R.string.dialog_no_permission_go_to_setting,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // If the details screen can't be opened, the general app list
                                    // in system settings opens instead.
                                    AppUtil.openAppSettings(SignInActivity.this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                } catch (ActivityNotFoundException e) {
                                    logDebug(e.getMessage());
                                    SignInActivity.this.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                                }
                            }

                        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SignInActivity.this.finish();
                    }
                }).show();
            } else {
                // The rationale can still be shown, so location is requested again with the same
                // code 1, and the result comes back here.
                PermissionHelper.requestPermissions(this, getResources().getString(R.string.dialog_no_permission_location), 1, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Refusing the rationale ends the screen without reaching MainActivity.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent proj) {
        super.onActivityResult(requestCode, resultCode, proj);
        // Returning OK from a welcome or contract screen runs goToNextActivity again with the
        // userError left by the previous step.
        if(requestCode == requestCodeNext && resultCode == RESULT_OK) {
            goToNextActivity();
        } else if(requestCode == requestCodeLicense) {
            if(resultCode == RESULT_OK) {
                openScanner();
            } else {
                // If the license dialog is closed without OK, the license step is dropped and
                // routing continues to the main screen.
                userError = 0;
                goToNextActivity();
            }
        } else if(requestCode == requestCodeScanner) {
            if(resultCode == RESULT_OK) {
                userError = 0;
                goToNextActivity();
            } else {
                showLicenseExpiredDialog();
            }
        } else if(requestCode == 1005 && resultCode == RESULT_OK) {
            if (proj != null && otpDialog != null) {
                // The SMS text is stored in the result intent under the Play services key for the
                // consented SMS message.
                String message = proj.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                // the code sits at a fixed offset from the end of the SMS text
                String otp = message.substring(message.length() - 18, message.length() - 12);
                // Submitting here runs the same path as a typed code, through the listener's
                // onCodeSubmitted.
                otpDialog.submitCode(otp);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    public void goToNextActivity() {
        logDebug("goToNextActivity");
        Intent mainIntent;
        switch (userError) {
            // Steps for each start: 700 sends 700 and leaves 701; 711 sends 0 and leaves 1; 721
            // sends 711 and leaves 712. Every leftover value later falls to the default branch.
            case 700: mainIntent = new Intent(SignInActivity.this, SignUpWelcomeActivity.class); break;
            case 711:
            case 721: mainIntent = new Intent(SignInActivity.this, ContractActivity.class);
                if (userError == 711) {
                    userError = 0;
                } else if (userError == 721) {
                    userError = 711;
                } break;
            case 731:
            case 732: {
                showLicenseExpiredDialog();
                return;
            }
            // Every other value ends the sign-in: main screen (after the location check) and
            // RESULT_OK. The screen finishes when the main screen opens or the permission is refused.
            default: goToMainWithPermission(); setResult(Activity.RESULT_OK); return;
        }
        // The extra carries userError after the 711 and 721 changes but before the increment
        // below.
        mainIntent.putExtra("intent key user error", userError);
        startActivityForResult(mainIntent, requestCodeNext);
        userError++;
    }

    public void goToMainWithPermission() {
        logDebug("goToMainWithPermission");
        // With location already granted, the main screen opens at once; otherwise the result
        // arrives in onPermissionsGranted or onPermissionsDenied.
        if (PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            goToMainActivity();
            return;
        }
        PermissionHelper.requestPermissions(this, getResources().getString(R.string.dialog_no_permission_location), 1, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void goToMainActivity() {
        // setClass retargets the intent that started this screen, so its extras go along with the
        // added flag and user.
        Intent mainIntent = getIntent().setClass(this, MainActivity.class);
        mainIntent.putExtra("isFromSignUp", true);
        mainIntent.putExtra("user object", user);
        startActivity(mainIntent);
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // finishAffinity closes this screen and the activities below it in the same affinity, so
        // MainActivity becomes the root.
        finishAffinity();
    }

    public void setUserError(int userError) {
        this.userError = userError;
    }

    private boolean validateFields(boolean showErrors) {
        Resources res = this.getResources();
        boolean result = true;
        // In passport mode only a null number fails, so any typed text passes; in ID mode the
        // number must also be 9 characters or fewer.
        if (idNumber == null || (!passportMode && idNumber.length() > 9)) {
            result = false;
            if(showErrors) {
                ((TextInputLayout)findViewById(R.id.idNumberEdtTxt_parent)).setError(res.getString(R.string.invalid_field));
            }
            if(showErrors) {
                idNumberEditText.announceForAccessibility(res.getString(R.string.invalid_field));
            }
        }

        // The license number is checked only in ID mode, where it must be 6 or 7 characters long.
        if (!passportMode && (licenseNumber == null || licenseNumber.length() < 6 || licenseNumber.length() > 7)) {
            result = false;
            if(showErrors) {
                ((TextInputLayout)findViewById(R.id.licenseNumberEdtTxt_parent)).setError(res.getString(R.string.invalid_field));
            }
            if(showErrors) {
                licenseNumberEditText.announceForAccessibility(res.getString(R.string.invalid_field));
            }
        }

        if (dateOfBirth == null || dateOfBirth.length() != 10) {
            if (showErrors) {
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setError(res.getString(R.string.invalid_field));
            }
            result = false;
            if (showErrors) {
                dateOfBirthEditText.announceForAccessibility(res.getString(R.string.invalid_field));
            }
        }
        else if (!DateUtil.isOlderThanYears(new Date(DateUtil.parseDate(dateOfBirth, "dd/MM/yyyy")), 18)) {
            if (showErrors) {
                ((TextInputLayout)findViewById(R.id.dateOfBirthEdtTxt_parent)).setError(res.getString(R.string.invalid_field));
            }
            result = false;
            if (showErrors) {
                dateOfBirthEditText.announceForAccessibility(res.getString(R.string.invalid_field));
            }
        }

        return result;
    }

    public void onValidateOtpSuccess(User user) {
        logDebug("onValidateOtpSuccess");
        // The OTP dialog has always been created before this runs, because onSignInSuccess creates
        // it before a code can be checked.
        otpDialog.dismiss();
        dismissLoadingDialog();
        // A null user skips saving tokens and preferences, but routing still goes ahead with the
        // current userError.
        if (user != null) {
            this.user = user;
            MyApp.appSettings.registered = user.getAuthToken();
            MyApp.appSettings.driverToken = user.getDriverToken();
            registered = true;
            super.saveUser(user, true);
            // The auth token is also stored under "is registered" in the encrypted "prefs" file.
            new SecurePreferencesUtil(this, "prefs", "<PREFS_PASSWORD>", true).putString("is registered", user.getAuthToken());
        }
        goToNextActivity();
    }


    public void onSignInError(int userError, String errorMessage) {
        logDebug("onSignInError");
        dismissLoadingDialog();
        // For error 800, the support dialog is shown and the OTP dialog is left open; any other
        // code shows a neutral dialog and closes the OTP dialog if there is one.
        if (userError == 800) {
            showSupportErrorDialog(errorMessage, null, null);
        } else {
            buildNeutralDialog(errorMessage, true);
            if (otpDialog != null) {
                otpDialog.dismiss();
            }
        }
    }

    public void onSignInSuccess(String token, String verificationCode, String aid) {
        logDebug("onSignInSuccess");
        //cleaning from old data
        DriverSetting.getOrCreateInstance().setCarModel(null);
        DriverSetting.getOrCreateInstance().save(this);
        SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(this, "shared prefs", "<PREFS_PASSWORD>", true);
        securePreferencesUtil.putString("aid", aid);
        // The aid is stored, handed to NetworkManager and set as the AppsFlyer customer id, so
        // later requests and attribution use it.
        NetworkManager.setAid(aid);
        AppsFlyerLib.getInstance().setCustomerUserId(aid);
        dismissLoadingDialog();
        // verificationCode is passed as the dialog's phone argument.
        showOtpDialog(token, verificationCode);
    }

    public void onValidateOtpError(String errorMessage) {
        // Messages containing "res" are parsed as JSON into ValidateOTPResponse, and only error
        // 801 opens the support dialog; other messages show the raw text in that dialog.
        if (errorMessage.contains("res")) {
            ValidateOTPResponse validateOTPResponse = new Gson().fromJson(errorMessage, ValidateOTPResponse.class);
            if (validateOTPResponse.getError() == 801) {
                showSupportErrorDialog(validateOTPResponse.getErrorDescription(), null, null);
            }
        } else {
            showSupportErrorDialog(errorMessage,null,null);
        }
        logDebug("onValidateOtpError: " + errorMessage);
        ((TextView) otpDialog.findViewById(R.id.otp_errorMessage)).setText(R.string.otp_error_message);
        ((PinField) otpDialog.findViewById(R.id.otpInput)).setText("");
        dismissLoadingDialog();
    }
}
