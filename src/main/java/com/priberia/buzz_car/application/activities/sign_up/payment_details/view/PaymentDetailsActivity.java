/*
 * Collects a payment card's number, expiry month and year, and CVV into one shared CreditCardScan,
 * then hands it to PaymentDetailsPresenter to start a payment. The values come from typing, from a
 * month picker or from a camera scan. Text watchers on the card and CVV fields feed
 * applyCardInputFormat, the picker feeds setExpiryDate, and scan results arrive through
 * onActivityResult and then fillCardDetails. The presenter answers through onCreditCardSubmitted,
 * onCreditCardApproved, onCreditCardRejected or onCreditCardError, and approval finishes with
 * RESULT_OK. Camera and location permissions go through PermissionHelper with request codes 2 and
 * 1, and its callbacks use these codes to choose what happens next.
 */
package com.priberia.buzz_car.application.activities.sign_up.payment_details.view;

import permissions.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.presenter.PaymentDetailsPresenter;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.CreditCardScan;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import java.util.List;

import app.dialog2.DatePickerDialog2;
import app.dialog2.DateSelectedListener;

import app.textwatcher.TextFieldStyler;

import calronor.control.enums.SNAbortReason;
import calronor.control.models.Scanovate;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.TextHelper;

/**
 * Implements both PermissionHelper callback interfaces so that permission results for the camera
 * (code 2) and location (code 1) come back here to be routed.
 */
public class PaymentDetailsActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    public final boolean isEnabled = false;
    /**
     * The single card record for this screen. Typing, the picker and scans all write into it,
     * while validation, display and submission read from it. A successful scan replaces the whole
     * object.
     */
    public CreditCardScan creditCardScan;
    /**
     * Stays false until submitPaymentDetails reads the "is foreign" extra. The analytics calls in
     * the card callbacks then pass it on.
     */
    public boolean isForeign;
    /**
     * These three fields stay null until setupInputFields runs from initViews, so nothing may
     * touch them before onCreate reaches that call.
     */
    public AppCompatEditText cardNumberEdit;
    public AppCompatEditText expirationEdit;
    public AppCompatEditText cvvEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // Created before initViews because the click listeners cast and call this presenter.
        presenter = new PaymentDetailsPresenter(this);
        creditCardScan = new CreditCardScan();
        // Resolution order for the id: the "id number" extra if it is present, else the logged-in
        // user's id, else null. For example, with no extra and no user the value is null, and the
        // next check then falls back to the "intent key id" extra.
        creditCardScan.setIdNumber(getIntent().hasExtra("id number") ? getIntent().getStringExtra("id number") : user != null ? user.getIdNumber() : null);
        if (!TextHelper.isNotBlank(creditCardScan.getIdNumber())) {
            creditCardScan.setIdNumber(getIntent().getStringExtra("intent key id"));
        }
        // Runs last so the record and presenter already exist when watchers and listeners are
        // attached.
        initViews();
    }

    /**
     * The order matters: setupInputFields assigns the edit fields, and setClickListeners then
     * attaches a listener to expirationEdit, which would still be null if the two calls were
     * swapped.
     */
    public void initViews() {
        setupInputFields();
        setClickListeners();
        setupTexts();
    }

    private void setupTexts() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(getString(R.string.method));
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(getString(R.string.payment));
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.continue_);
        // The skip link shows only when the caller passes "show skip btn" as true; it is hidden
        // otherwise.
        if (getIntent().getBooleanExtra("show skip btn", false))
            showSkipButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a card scan result, which is decoded from its result code. Code 2
        // goes on to the main screen whatever the result. Any other code with data is read as
        // scanner extras.
        if (requestCode == 1) {
            handleCreditCardScanResult(resultCode, data);
        } else if (requestCode == 2) {
            openMainActivity();
        } else if (data != null) {
            handleLicenseScanResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the arrays to PermissionHelper, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    public void handleLicenseScanResult(final Intent data) {

        // Get the abort reason, if the scan failed.
        SNAbortReason reason = (SNAbortReason) data.getSerializableExtra("SCAN_RESULT_ABORT_REASON");

        logDebug("handleLicenseScanResult -> reason = " + reason);
        String cardNumber;
        int expirationMonth;
        int expirationYear;
        // A scan counts as successful only when there is no abort reason and the number extra is
        // present. A missing month or year then defaults to 0.
        if (reason == null && data.getStringExtra("CREDIT_CARD_SCAN_RESULT_NUMBER") != null) {
            cardNumber = data.getStringExtra("CREDIT_CARD_SCAN_RESULT_NUMBER");
            expirationMonth = data.getIntExtra("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_MONTH", 0);
            expirationYear = data.getIntExtra("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_YEAR", 0);
            byte[] byteArray = data.getByteArrayExtra("CREDIT_CARD_SCAN_RESULT_IMAGE_CROPPED");
            if (byteArray != null)
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            // Only the last four digits reach the log. For example, "4580123412341234" is logged
            // as "****1234", and a number of four characters or fewer is logged as "****".
            String maskedCardNumber = cardNumber.length() > 4 ? "****" + cardNumber.substring(cardNumber.length() - 4) : "****";
            logDebug("SCAN CREDIT CARD:\nCard Number: " + maskedCardNumber +
                    "\nExpiration Month: " + expirationMonth + "\nExpiration Year: " + expirationYear);


            // Pads single-digit months to two characters: 7 gives "07", 12 stays "12", and the
            // default 0 gives "00".
            String expirationMonthString = expirationMonth < 10 ? "0" + String.valueOf(expirationMonth) : String.valueOf(expirationMonth);
            String expirationYearString = String.valueOf(expirationYear);

            creditCardScan.setCardNumber(cardNumber);
            creditCardScan.setExpirationDateMonth(expirationMonthString);
            creditCardScan.setExpirationDateYear(expirationYearString);

            // Pushes the stored values into the fields. Setting the card and CVV text fires their
            // watchers, which write the values back into creditCardScan.
            fillCardDetails();

        } else {
            logDebug("onScanFailed");
        }
    }

    /**
     * Called by the shared watcher after every edit of the card or CVV field. A missing record is
     * created here, so input is never lost before onCreate sets one.
     */
    public void applyCardInputFormat(final EditText mEditText, String text) {
        if (creditCardScan == null)
            creditCardScan = new CreditCardScan();
        /* Insert a dash after every four digits of the card number. */
        if (mEditText == cardNumberEdit) {
            try {
                // Lengths 5, 10 and 15 are where a dash belongs after 4, 8 and 12 digits. Typing
                // "12345" turns it into "1234-5". Deleting back to "1234-" ends on a dash, so that
                // dash is removed as well, giving "1234".
                if (text.length() == 5 || text.length() == 10 || text.length() == 15) {
                    String symbol = text.charAt(text.length() - 1) + "";
                    if (symbol.equals("-"))
                        text = text.substring(0, text.length() - 1);
                    else
                        text = text.substring(0, text.length() - 1) + "-" + text.substring(text.length() - 1);
                    // setText fires the watcher again. The nested call sees length 6, 11 or 16 (or
                    // 4, 9 or 14 after a trim), none of which triggers a change, so the recursion
                    // stops after one level.
                    mEditText.setText(text);
                    // Moves the cursor to the end, since replacing the text would otherwise move
                    // it.
                    mEditText.setSelection(text.length());
                }
            } catch (IndexOutOfBoundsException e) {
                e.getStackTrace();
            }
            // Stores digits only: "1234-5" becomes "12345". Any "x" characters are stripped as
            // well.
            creditCardScan.setCardNumber(text.replace("x", "").replace("-", ""));
        } else if (mEditText == cvvEdit) {
            // Only these two fields are watched. The expiry is written only through setExpiryDate.
            creditCardScan.setCvv(text);
        }
    }

    /**
     * Checks every field without stopping at the first failure, so with showErrors each invalid
     * field gets its own error and accessibility announcement. Returns false at once if there is
     * no record.
     */
    private boolean validateCardDetails(boolean showErrors) {
        if (creditCardScan == null)
            return false;

        boolean isValid;
        String cardNumber = creditCardScan.getCardNumber();
        // Accepts 9 to 16 characters of the dash-free number; the content is not checked beyond
        // its length.
        if (cardNumber != null && cardNumber.length() >= 9 && cardNumber.length() <= 16) {
            isValid = true;
        } else {
            if (showErrors) {
                ((TextInputLayout) findViewById(R.id.cardNumber_EdtTxt_parent)).setError(getString(R.string.invalid_field));
                cardNumberEdit.announceForAccessibility(getString(R.string.invalid_field));
            }
            isValid = false;
        }

        // The expiration date is expected in the "MM/yyyy" form and must not be in the past.
        String expirationDate = creditCardScan.buildExpirationDate();
        // A null value or any length other than 7, such as "7/2027", fails without calling
        // DateUtil.
        if (expirationDate != null && expirationDate.length() == 7) {
            // A date that DateUtil reports as over is rejected, even though its form is correct.
            if (DateUtil.isExpiryMonthOver(expirationDate)) {
                if (showErrors) {
                    ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setError(getString(R.string.invalid_field));
                    expirationEdit.announceForAccessibility(getString(R.string.invalid_field));
                }
                isValid = false;
            }
        } else {
            if (showErrors) {
                ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setError(getString(R.string.invalid_field));
                expirationEdit.announceForAccessibility(getString(R.string.invalid_field));
            }
            isValid = false;
        }

        String cvv = creditCardScan.getCvv();
        // The CVV passes on length alone, 3 or 4 characters; its content is not checked.
        if (cvv == null || (cvv.length() != 3 && cvv.length() != 4)) {
            if (showErrors) {
                ((TextInputLayout) findViewById(R.id.cvvEdtTxt_parent)).setError(getString(R.string.invalid_field));
                cvvEdit.announceForAccessibility(getString(R.string.invalid_field));
            }
            isValid = false;
        }
        return isValid;
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isFromSignUp", true);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task, so Back from the
        // main screen does not return into sign-up.
        finishAffinity();
    }

    private void openMainActivity() {
        logDebug("goToMainWithPermission");
        // With location access already granted the main screen opens at once. Otherwise a request
        // with code 1 is made, and its grant opens the main screen through onPermissionsGranted.
        if (PermissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startMainActivity();
            return;
        }
        PermissionHelper.requestPermissions(this, getResources().getString(R.string.dialog_no_permission_location), 1, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Opens the picker with no preset. The chosen month is zero-padded the same way as scanned
     * months.
     */
    private void showExpiryDatePicker(){
        DatePickerDialog2 datePickerDialog2 = new DatePickerDialog2(this, new DateSelectedListener() {
            @Override
            public void onDateSet(int year, int month) {
                setExpiryDate(String.valueOf(year), month < 10 ? "0" + String.valueOf(month) : String.valueOf(month));
                applyExpiryDateStyle();
            }
        });
        datePickerDialog2.show();
    }

    private void showExpiryDatePickerWithCurrent() {
        // Both stored parts must parse as integers. The caller only takes this path when
        // buildExpirationDate returns non-null.
        final int currentYear = Integer.parseInt(creditCardScan.getExpirationDateYear());
        final int currentMonth = Integer.parseInt(creditCardScan.getExpirationDateMonth());

        DatePickerDialog2 datePickerDialog2 = new DatePickerDialog2(this, new DateSelectedListener() {
            @Override
            public void onDateSet(int year, int month) {
                setExpiryDate(String.valueOf(year), month < 10 ? "0" + String.valueOf(month) : String.valueOf(month));
                applyExpiryDateStyle();
            }
        });

        // Preselects the stored year and month so the picker opens on the current value.
        datePickerDialog2.withSelection(currentYear, currentMonth);
        datePickerDialog2.show();
    }

    /**
     * Writes the year and month into the record, then shows them year first, for example "2027 /
     * 07". The field's error is cleared because the picker supplies a fresh value.
     */
    public void setExpiryDate(String year, String month) {
        creditCardScan.setExpirationDateYear(year);
        creditCardScan.setExpirationDateMonth(month);
        applyExpiryDateStyle();
        expirationEdit.setText(String.format("%s / %s", year, month));
        expirationEdit.setError(null);
    }

    /**
     * Shows the skip link. On click it logs an analytics event when there is a user, and closes
     * the screen.
     */
    private void showSkipButton() {
        findViewById(R.id.skip_underline).setVisibility(View.VISIBLE);
        findViewById(R.id.skip_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("onSkipSign");
                if (user != null) {
                    // One of three fixed labels is chosen: for a registered user the passport-type
                    // extra picks between two of them, otherwise the third is used.
                    String identityType;
                    if (registered)
                        identityType = getIntent().getBooleanExtra("intent key passport type", false) ? "\u05ea\u05d9\u05d9\u05e8" : "\u05d9\u05e9\u05e8\u05d0\u05dc\u05d9";
                    else
                        identityType = "\u05dc\u05d0 \u05d9\u05d3\u05d5\u05e2";
                    AnalyticsEvents.logSkipButtonClick(PaymentDetailsActivity.this, identityType, "\u05d0\u05e9\u05e8\u05d0\u05d9", user.getCrmGuid());
                }

                // Skipping returns the same RESULT_OK as an approved card, so the caller cannot
                // tell the two apart by result code.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Sets the Next button's bottom margin to 80 pixels while the skip link is visible.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.bottomLayerNextBtn_text).getLayoutParams();
        layoutParams.bottomMargin = 80;
        findViewById(R.id.bottomLayerNextBtn_text).setLayoutParams(layoutParams);
    }

    /**
     * Copies the record into the visible fields. Each part is written only when its value is
     * non-null, so missing parts leave the fields as they were.
     */
    public void fillCardDetails() {
        if (creditCardScan == null)
            return;

        String cardNumber = TextHelper.insertDashes(creditCardScan.getCardNumber());
        if (cardNumber != null)
            cardNumberEdit.setText(cardNumber);

        // The expiry is shown only when the record can build a full date; otherwise the field
        // keeps its text.
        if (creditCardScan.buildExpirationDate() != null)
            setExpiryDate(creditCardScan.getExpirationDateYear(), creditCardScan.getExpirationDateMonth());

        String cvv = creditCardScan.getCvv();
        if (cvv != null)
            cvvEdit.setText(cvv);
    }

    /**
     * Clears the errors on the EditTexts themselves. Errors set on the surrounding
     * TextInputLayouts by validation are cleared by the watcher instead.
     */
    public void clearErrors() {
        cardNumberEdit.setError(null);
        cvvEdit.setError(null);
        expirationEdit.setError(null);
    }

    /**
     * With camera access the scanner is built at once. Without it, a request with code 2 is made,
     * and its grant calls this method again.
     */
    public void startCardScan() {
        if (PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
            clearErrors();
            logDebug("startScan");

            new Scanovate.Builder(PaymentDetailsActivity.this).build();

        } else {
            PermissionHelper.requestPermissions(this, getResources().getString(R.string.camera_permission_rational), 2, Manifest.permission.CAMERA);
        }
    }

    /**
     * Maps the scanner's result code: 1 is success, 2 is failure, 3 is cancel, and anything else
     * is none. Only success sets status to 0, and the outcome is reported through forwardDeal only
     * when a user is present.
     */
    public void handleCreditCardScanResult(int resultCode, Intent data) {
        String errorMessage;
        int status = 1;
        switch (resultCode) {
            case 3:
                logDebug("handleCreditCardScanResult -> " + "RESULT_CANCELLED");
                errorMessage = "RESULT_CANCELLED";
                break;

            case 1:
                logDebug("handleCreditCardScanResult -> RESULT_SUCCESS");
                // The whole record is replaced by the scanned one, so values set earlier, such as
                // the id number from onCreate, remain only if the scanned record carries them.
                creditCardScan = (CreditCardScan) data.getSerializableExtra("creditCardScan");
                fillCardDetails();
                errorMessage = "";
                status = 0;
                break;

            case 2:
                logDebug("handleCreditCardScanResult -> " + "RESULT_FAILED");
                // Show the abort reason, if any
                SNAbortReason reason = (SNAbortReason) data.getSerializableExtra("SCAN_RESULT_ABORT_REASON");
                // A dialog appears only when the failure comes with an abort reason; otherwise the
                // failure is only logged and reported.
                if (reason != null)
                    showSupportErrorDialog(reason.getDescription(), null, null);
                errorMessage = "RESULT_FAILED";
                break;

            default:
                logDebug("handleCreditCardScanResult -> " + "RESULT_NONE");
                errorMessage = "RESULT_NONE";
                break;
        }
        if (user != null)
            ((PaymentDetailsPresenter) presenter).forwardDeal(user.getIdNumber(), "Scanovate_Credit_Card", status, errorMessage, null);
    }

    /**
     * Passes if either the record's id or the user's id is non-blank. Otherwise it shows an error
     * toast, restarts the app and returns false.
     */
    public boolean hasValidUser() {
        if (!TextHelper.isNotBlank(creditCardScan.getIdNumber()) && !TextHelper.isNotBlank(user != null ? user.getIdNumber() : "")) {
            showToast(getString(R.string.error_register));
            restartApp(this);
            return false;
        }
        return true;
    }

    public void submitPaymentDetails(String ekuga) {
        logDebug("updatePaymentDetails");
        // Keeps the record's id unless it is blank or the literal text "null" in any case. For
        // example, "NULL" is replaced by the user's id, or by null when there is no user.
        creditCardScan.setIdNumber(TextHelper.isNotBlank(creditCardScan.getIdNumber()) && !creditCardScan.getIdNumber().toLowerCase().equals("null") ? creditCardScan.getIdNumber() : user != null ? user.getIdNumber() : null);

        // True only when the extra is present and set to true.
        isForeign = getIntent().hasExtra("is foreign") && getIntent().getBooleanExtra("is foreign", false);
        ((PaymentDetailsPresenter) presenter).requestSession(creditCardScan, ekuga, isForeign);
    }

    /**
     * Presenter callback for a declined card. It closes the loading dialog opened by Next, shows
     * the message, and reports status 1.
     */
    public void onCreditCardRejected(String errorMessage) {
        dismissLoadingDialog();
        buildNeutralDialog(errorMessage, true);
        AnalyticsEvents.logTrackedFailedEvent(this, "credit_card_rejected", isForeign, errorMessage, user != null ? user.getCrmGuid() : null);
        ((PaymentDetailsPresenter) presenter).forwardDealRequest(MyApp.appSettings.registered, "Credit_Card", 1, errorMessage, errorMessage);
    }

    /**
     * Presenter callback that leads into submitPaymentDetails, which asks the presenter for a
     * session.
     */
    public void onCreditCardSubmitted(String ekuga) {
        submitPaymentDetails(ekuga);
    }

    /**
     * The dialog shows a message mapped from the code, while analytics and the deal report receive
     * the raw message.
     */
    public void onCreditCardError(String errorCode, String message) {
        dismissLoadingDialog();
        buildNeutralDialog(getErrorMessage(errorCode), true);

        AnalyticsEvents.logTrackedFailedEvent(this, "credit_card_rejected", isForeign, message, user != null ? user.getCrmGuid() : null);
        ((PaymentDetailsPresenter) presenter).forwardDealRequest(MyApp.appSettings.registered, "Credit_Card", 1, message, message);
    }

    /**
     * Codes 004, 006, 036, 039 and 326 have their own texts; any other code gets the generic text.
     */
    public String getErrorMessage(String errorCode) {
        String result;
        switch (errorCode) {
            case "004":
                result = getString(R.string.payment_details_error_004);
                break;
            case "006":
                result = getString(R.string.payment_details_error_006);
                break;
            case "036":
                result = getString(R.string.payment_details_error_036);
                break;
            case "039":
                result = getString(R.string.payment_details_error_039);
                break;
            case "326":
                result = getString(R.string.payment_details_error_326);
                break;
            default:
                result = getString(R.string.payment_details_error_another);
                break;
        }
        return result;
    }

    /**
     * Reports status 0, then closes the loading dialog.
     */
    public void onCreditCardApproved(String ekuga, String errorMessage) {
        logDebug("updatePaymentDetails. isRegistered: " + registered);
        ((PaymentDetailsPresenter) presenter).forwardDealRequest(MyApp.appSettings.registered, "Credit_Card", 0, "", null);
        dismissLoadingDialog();

        // The user's auth token, when there is one, takes the place of the ekuga passed in.
        ekuga = user != null && user.getAuthToken() != null ? user.getAuthToken() : ekuga;

        AnalyticsEvents.logTrackedFailedEvent(this, "credit_card_approved", isForeign, null, user != null ? user.getCrmGuid() : null);
        // Only in the sign-up flow is ekuga saved to secure preferences under "is registered" and
        // the registered flag set.
        if (getIntent().getBooleanExtra("isFromSignUp", false)) {
            SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(this, "prefs", "YOUR_KEY_16CHARS", true);
            securePreferencesUtil.putString("is registered", ekuga);
            registered = true;
        }
        logDebug("updatePaymentDetails. isRegistered: " + registered);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        // The camera request, code 2, starts the scan again once access is granted. The location
        // request, code 1, opens the main screen.
        if (requestCode == 2) {
            startCardScan();
        } else if (requestCode == 1) {
            startMainActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        if (requestCode == 2) {

            // When no rationale can be shown, as after a permanent denial, a dialog offers the app
            // settings or closing this screen. Otherwise the permission is requested again.
            if (!PermissionHelper.shouldShowRationale(this, Manifest.permission.CAMERA))
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_dialog_title)
                        .setMessage(R.string.camera_permission_rational)
                        .setIcon(R.drawable.ic_launcher_flag)
                        .setPositiveButton(R.string.permission_dialog_settings_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // If the app-details settings screen cannot be opened, the
                                    // general application settings list is opened instead.
                                    AppUtil.openAppSettings(PaymentDetailsActivity.this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                } catch (ActivityNotFoundException e) {
                                    logDebug(e.getMessage());
                                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(settingsIntent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the payment screen when the user declines to go to
                                // settings.
                                finish();
                            }
                        }).show();
            else
                PermissionHelper.requestPermissions(this, getResources().getString(R.string.camera_permission_rational), 2, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Called both from the picker callbacks and from setExpiryDate, so the hint colour and font
     * are applied again on every pick.
     */
    public void applyExpiryDateStyle() {
        TextInputLayout expirationParent = findViewById(R.id.expirationDate_parent);
        expirationParent.setDefaultHintTextColor(getResources().getColorStateList(R.color.app_orange));
        expirationParent.setTypeface(Typeface.createFromAsset(getAssets(), "FbAlfi-Medium.otf"));
    }

    private void setupInputFields() {
        /* The card number and CVV fields share one watcher that clears the field error and stores the input. */
        cardNumberEdit = findViewById(R.id.cardNumber_EdtTxt);
        expirationEdit = findViewById(R.id.expirationDate);
        cvvEdit = findViewById(R.id.cvvEdtTxt);

        // Only the card and CVV fields are watched; the expiry field changes through the picker
        // alone.
        new TextFieldStyler()
                .attachTextWatcher(this, cardNumberEdit, (TextInputLayout) findViewById(R.id.cardNumber_EdtTxt_parent))
                .attachTextWatcher(this, cvvEdit, (TextInputLayout) findViewById(R.id.cvvEdtTxt_parent))
                .setListener(new TextFieldStyler.TextChangeListener() {
                    @Override
                    public void onBeforeTextChanged(EditText editText, CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onAfterTextChanged(EditText editText, Editable editable) {
                        ((TextInputLayout) editText.getParent().getParent()).setError(null);
                        applyCardInputFormat(editText, editable.toString());
                    }

                    @Override
                    public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {
                    }
                });
    }

    private void setClickListeners() {
        findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Foreign users skip hasValidUser. Short-circuit evaluation means hasValidUser,
                // which can restart the app, runs only after the card details are valid.
                boolean isForeignUser = getIntent().hasExtra("is foreign") && getIntent().getBooleanExtra("is foreign", false);
                if (validateCardDetails(true) && (isForeignUser || hasValidUser())) {
                    logDebug("getCreditGuardVars");
                    // The loading dialog stays up until one of the presenter callbacks dismisses
                    // it.
                    showLoadingDialog(PaymentDetailsActivity.this);
                    ((PaymentDetailsPresenter) presenter).startPayment();
                }
            }
        });
        findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCardScan();
            }
        });
        expirationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the stored date when one exists; otherwise it opens with no
                // preset.
                if(creditCardScan != null && creditCardScan.buildExpirationDate() != null){
                    showExpiryDatePickerWithCurrent();
                } else {
                    showExpiryDatePicker();
                }                
            }
        });
    }

}
