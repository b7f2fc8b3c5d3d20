/*
 * Lets a user view and replace the stored payment card by typing it, scanning it with the camera,
 * or paying through Google Pay. The card fields, the date picker, the scan result and the details
 * loaded from the server all write into one shared CreditCardScan. validateFields checks that
 * model, and submitPaymentToken sends it through UpdatePaymentPresenter. The presenter reports
 * back through the public on… methods, which close the loading dialog, show results and write log
 * entries. Activity results with request code 991 are Google Pay results, every other code is
 * treated as a card-scan result, and camera permission uses request code 2.
 */
package com.priberia.buzz_car.application.activities.update_payment.view;

import permissions.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.textfield.TextInputLayout;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.update_payment.presenter.UpdatePaymentPresenter;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.CreditCardScan;
import com.priberia.buzz_car.entities.PaymentDetails;
import com.priberia.buzz_car.prod.R;

import app.dialog2.DatePickerDialog2;
import app.dialog2.DateSelectedListener;
import app.textwatcher.TextFieldStyler;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.GooglePayHelper;
import app.util2.TextHelper;

import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import calronor.control.enums.SNAbortReason;
import calronor.control.models.Scanovate;

/**
 * Implements the PermissionHelper callbacks so that camera permission outcomes come back here;
 * presenter, user, isNetworkConnected and the dialog helpers come from the base class.
 */
public class UpdatePaymentActivity extends BaseActivity
        implements PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    /**
     * Shared card model that stays null until the server details load, a field is edited, a date
     * is picked or a scan returns, and each of those paths creates it when needed.
     * onGetPaymentDetailsSuccess replaces it wholesale, which drops any CVV or ID set before.
     */
    public CreditCardScan creditCardScan;
    /**
     * Created at the end of initializeView; launchGooglePay depends on it being set.
     */
    public PaymentsClient paymentsClient;
    /**
     * Assigned in setupClickListeners; it is made unclickable while a Google Pay request is
     * running and made clickable again in onActivityResult.
     */
    public ImageButton googlePayButton;
    /**
     * Assigned in setupViews; the text watcher compares the edited field with these references to
     * decide which model field to update.
     */
    public AppCompatEditText cardNumberEditText, expirationDateEditText, cvvEditText;
    public final boolean isScanAllowed = false;
    /**
     * Lets the first change in the card field keep any x characters, such as the change made when
     * stored details are filled in; later changes that contain x empty the field.
     */
    public boolean     isFirstCardInput = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before initializeView runs, because loadPaymentDetails calls it
        // at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_payment);
        presenter = new UpdatePaymentPresenter(this);

        initializeView();
    }

    /**
     * Builds a Scanovate scanner only when camera access is already granted; its result returns
     * through onActivityResult under any request code other than 991. Without permission it asks
     * with request code 2, and onPermissionsGranted then calls this method again.
     */
    private void startCardScan() {
        if (PermissionHelper.hasPermissions(UpdatePaymentActivity.this, Manifest.permission.CAMERA)) {
            clearErrors();

            logDebug("scanCreditCard");
            new Scanovate.Builder(UpdatePaymentActivity.this).build();
        } else {
            PermissionHelper.requestPermissions(this,
                    getResources().getString(R.string.camera_permission_rational),
                    2, Manifest.permission.CAMERA);
        }
    }

    private void setBottomLayerTexts() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.update_payment_details_bottom_layer_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.update_payment_details_bottom_layer_white);
        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.update_payment_details_bottom_layer_button);
    }

    /**
     * The month arrives as an int and is zero-padded to two characters, so 3 becomes 03 while 11
     * stays 11, the same format handleScanResult produces.
     */
    private void showDatePicker() {
        new DatePickerDialog2(this, new DateSelectedListener() {

            @Override
            public void onDateSet(int year, int month) {
                setExpirationDate(String.valueOf(year), month < 10 ? "0" + String.valueOf(month) : String.valueOf(month));
                ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setDefaultHintTextColor(getResources().getColorStateList(R.color.app_orange));
            }
        }).show();
    }

    private void showDatePickerWithCurrentValue() {
        // The click handler calls this only when both parts of the expiry are set; parseInt throws
        // if either part is not numeric.
        int selectedYear = Integer.parseInt(creditCardScan.getExpirationDateYear());
        int selectedMonth = Integer.parseInt(creditCardScan.getExpirationDateMonth());
        new DatePickerDialog2(this, new DateSelectedListener() {

            @Override
            public void onDateSet(int year, int month) {
                setExpirationDate(String.valueOf(year), month < 10 ? "0" + String.valueOf(month) : String.valueOf(month));
                ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setDefaultHintTextColor(getResources().getColorStateList(R.color.app_orange));
            }
        }).withSelection(selectedYear, selectedMonth).show();
    }

    /**
     * Pushes the model into the fields. Setting the card number text fires the watcher, which
     * stores the number again without dashes or x characters. The expiry goes through
     * setExpirationDate, which writes the same values back and formats the display.
     */
    private void fillFieldsFromScan() {
        if (creditCardScan == null)
            return;

        String cardNumber = creditCardScan.getCardNumber();
        if (cardNumber != null)
            cardNumberEditText.setText(cardNumber);

        String expirationDate = creditCardScan.buildExpirationDate();
        if (expirationDate != null) {
            setExpirationDate(creditCardScan.getExpirationDateYear(), creditCardScan.getExpirationDateMonth());
        }

        String cvv = creditCardScan.getCvv();
        if (cvv != null)
            cvvEditText.setText(cvv);
    }

    /**
     * The single place that stores a picked or scanned expiry: it shows the month and year
     * separated by " / ", tints the hint and clears any earlier expiry error.
     */
    private void setExpirationDate(String year, String month) {
        if (creditCardScan == null)
            creditCardScan = new CreditCardScan();

        creditCardScan.setExpirationDateYear(year);
        creditCardScan.setExpirationDateMonth(month);
        expirationDateEditText.setText(String.format("%s / %s", month, year));

        ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setDefaultHintTextColor(getResources().getColorStateList(R.color.app_orange));
        expirationDateEditText.setError(null);
    }

    /**
     * When offline it reports through onGetPaymentDetailsError and never calls the presenter.
     * Otherwise the ID sent is the model's own ID, unless that is blank or the literal text null,
     * in which case the user's ID is used. Foreign users always get a fixed value instead. The
     * loading dialog opens after submitCard, and the presenter's result callbacks close it.
     */
    private void submitPaymentToken(String token) {
        logDebug("updatePaymentDetails");

        if (!isNetworkConnected) {
            onGetPaymentDetailsError(getResources().getString(R.string.failed_to_connect_update));
        } else {
            if (creditCardScan == null)
                creditCardScan = new CreditCardScan();
            creditCardScan.setIdNumber(TextHelper.isNotBlank(creditCardScan.getIdNumber())
                    && !creditCardScan.getIdNumber().equals("null")
                    ? creditCardScan.getIdNumber()
                    : user.getIdNumber());
            if(user.isForeign())
                creditCardScan.setIdNumber("000000000");
            ((UpdatePaymentPresenter) presenter).submitCard(creditCardScan, token, user.isForeign());
            showLoadingDialogWithMessage(this,getResources().getString(R.string.loading_description_update_payment_detail));
        }
    }

    /**
     * Clears only the EditText errors; validateFields sets its errors on the parent
     * TextInputLayouts, which the text watcher clears as the user types.
     */
    private void clearErrors() {
        cardNumberEditText.setError(null);
        expirationDateEditText.setError(null);
        cvvEditText.setError(null);
    }

    /**
     * Checks the model, not the visible text: a card number of 9 to 16 characters, an expiry
     * string of exactly 7 characters that DateUtil does not report as over, and a CVV of 3 or 4
     * characters. Every field is checked even after one fails, so several errors can show at once.
     * With showErrorLabels false nothing is shown, and a null model fails outright.
     */
    private boolean validateFields(boolean showErrorLabels) {
        if (creditCardScan == null)
            return false;

        boolean isAllFieldsValid = true;

        Resources res = getResources();

        String cardNum = creditCardScan.getCardNumber();
        // The watcher has already stripped the dashes, so a field showing 1234-5678-9 is stored as
        // 123456789, counts as 9 characters and passes.
        if (cardNum == null || cardNum.length() < 9 || cardNum.length() > 16) {
            isAllFieldsValid = false;
            if (showErrorLabels)
                ((TextInputLayout) findViewById(R.id.cardNumber_EdtTxt_parent)).setError(res.getString(R.string.update_payment_details_error_card_number));
            if (showErrorLabels)
                cardNumberEditText.announceForAccessibility(res.getString(R.string.update_payment_details_error_card_number));
        }

        String expirationDateTmp = creditCardScan.buildExpirationDate();
        if (expirationDateTmp == null || expirationDateTmp.length() != 7) {
            isAllFieldsValid = false;
            if (showErrorLabels)
                ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setError(getString(R.string.invalid_field));
            if (showErrorLabels)
                expirationDateEditText.announceForAccessibility(getString(R.string.invalid_field));
        } else {
            if (DateUtil.isExpiryMonthOver(expirationDateTmp)) {
                isAllFieldsValid = false;
                if (showErrorLabels)
                    ((TextInputLayout) findViewById(R.id.expirationDate_parent)).setError(getString(R.string.invalid_field));
                if (showErrorLabels)
                    expirationDateEditText.announceForAccessibility(getString(R.string.invalid_field));
            }
        }

        String cvv = creditCardScan.getCvv();
        if (cvv == null || (cvv.length() != 3 && cvv.length() != 4)) {
            isAllFieldsValid = false;
            if (showErrorLabels)
                ((TextInputLayout) findViewById(R.id.cvvEdtTxt_parent)).setError(res.getString(R.string.update_payment_details_error_label_cvv));
            if (showErrorLabels)
                cvvEditText.announceForAccessibility(res.getString(R.string.update_payment_details_error_label_cvv));
        }

        return isAllFieldsValid;
    }

    /**
     * Maps known result codes to their own messages, for example 036 to payment_details_error_036;
     * any other text, including a longer message, falls to the generic message.
     */
    private String getPaymentErrorMessage(String paymentResultCode) {
        switch (paymentResultCode){
            case "004":
                return getString(R.string.payment_details_error_004);
            case "006":
                return getString(R.string.payment_details_error_006);
            case "036":
                return getString(R.string.payment_details_error_036);
            case "039":
                return getString(R.string.payment_details_error_039);
            case "326":
                return getString(R.string.payment_details_error_326);

            default:
                return getString(R.string.payment_details_error_another);
        }
    }

    /**
     * When offline it shows the error without a loading dialog. Otherwise the loading dialog stays
     * open until a presenter callback closes it.
     */
    private void loadPaymentDetails() {
        if (!isNetworkConnected) {
            onGetPaymentDetailsError(getResources().getString(R.string.failed_to_connect_loading));
        } else {
            showLoadingDialogWithMessage(this, getResources().getString(R.string.loading_description_payment_detail));
            ((UpdatePaymentPresenter) presenter).requestUserSession();
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.back).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCardScan();
            }
        });

        findViewById(R.id.bottomLayerNextBtn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors show on every invalid field, and nothing is sent until all fields pass.
                // Non-foreign users also go through isUserRegistered, which can restart the app
                // and stop the flow here.
                if (validateFields(true)) {
                    if(!user.isForeign())
                    if(!isUserRegistered())
                        return;

                    logDebug("getCreditGuardVars");
                    // The loading dialog opens before the presenter call so that it covers the
                    // whole request; a later callback that calls dismissLoadingDialog closes it.
                    showLoadingDialog(UpdatePaymentActivity.this);
                    ((UpdatePaymentPresenter) presenter).cancelPayment();
                }
            }
        });

        googlePayButton = findViewById(R.id.googlePayBtn);
        googlePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGooglePay();
            }
        });
    }

    /**
     * Binds the three fields and attaches one TextFieldStyler listener to all of them;
     * handleScanResult also reruns this when the user cancels a scan.
     */
    private void setupViews() {
        cardNumberEditText = (AppCompatEditText) findViewById(R.id.cardNumber_EdtTxt);

        expirationDateEditText = (AppCompatEditText) findViewById(R.id.expirationDate);
        // The expiry field opens a picker instead of taking typed text, and the picker starts at
        // the stored value only when both month and year are known.
        expirationDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creditCardScan != null && creditCardScan.getExpirationDateMonth() != null && creditCardScan.getExpirationDateYear() != null)
                    showDatePickerWithCurrentValue();
                else
                    showDatePicker();
            }
        });

        cvvEditText = (AppCompatEditText) findViewById(R.id.cvvEdtTxt);

        TextFieldStyler textFieldStyler = new TextFieldStyler();

        textFieldStyler
                .attachTextWatcher(this, cardNumberEditText, (TextInputLayout) findViewById(R.id.cardNumber_EdtTxt_parent))
                .attachTextWatcher(this, expirationDateEditText, (TextInputLayout) findViewById(R.id.expirationDate_parent))
                .attachTextWatcher(this, cvvEditText, (TextInputLayout) findViewById(R.id.cvvEdtTxt_parent))
                .setListener(new TextFieldStyler.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void onAfterTextChanged(EditText editText, Editable s) {
                        ((TextInputLayout) editText.getParent().getParent()).setError(null);
                        onCardFieldTextChanged(editText, s.toString());
                    }

                    @Override
                    public void onBeforeTextChanged(EditText editText, CharSequence s, int start, int count, int after) {

                    }
                });
    }

    /**
     * Updates the model from one edited field. Expiry edits are skipped here because
     * setExpirationDate already stored them. For the card number it puts a dash after every fourth
     * digit as the user types: at lengths 5, 10 and 15 the last character is either a dash, which
     * is dropped when backspacing, or gets a dash inserted before it.
     */
    private void onCardFieldTextChanged(EditText editText, String s) {
        if (creditCardScan == null)
            creditCardScan = new CreditCardScan();

        if (editText == cardNumberEditText) {
            // After the first change, text that contains x empties the field and keeps the other
            // characters with x and dashes removed. The nested watcher call from setText first
            // stores an empty number, and the assignment below then replaces it.
            if (s.contains("x") && !isFirstCardInput) {
                s = s.replace("x", "").replace("-", "");
                editText.setText("");
            }
            try {
                // Example: typing 12345 becomes 1234-5, and 1234-56789 becomes 1234-5678-9, while
                // deleting back to 1234- gives 1234. The setText call fires the watcher again, but
                // the new length of 6, 11 or 16 is not a trigger length, so it does not repeat.
                if (s.length() == 5 || s.length() == 10 || s.length() == 15){
                    String lastChar = s.length() > 0 ? "" + s.charAt(s.length() -1) : "";
                    if (lastChar.equals("-"))
                        s = s.substring(0, s.length() - 1);
                    else
                        s = s.substring(0, s.length() - 1).concat("-").concat(s.substring(s.length() -1));

                    editText.setText(s);
                    // Moves the cursor to the end after the text has been replaced.
                    editText.setSelection(s.length());
                }
            } catch (IndexOutOfBoundsException e) {
                e.getStackTrace();
            }
            isFirstCardInput = false;
            // Stored with dashes and x removed, so validateFields counts only the remaining
            // characters.
            creditCardScan.setCardNumber(s.replace("x", "").replace("-", ""));
        } else if (editText == cvvEditText) {
            creditCardScan.setCvv(s);
        }
    }

    /**
     * Returns true when there is no model, the model has an ID, there is no user, or the user has
     * an ID. Only when a model exists with a blank ID and the user's ID is also blank does it show
     * an error, restart the app and return false.
     */
    private boolean isUserRegistered() {
        if (creditCardScan == null || TextHelper.isNotBlank(creditCardScan.getIdNumber()) || (user == null || TextHelper.isNotBlank(user.getIdNumber())))
            return true;
        showToast(getString(R.string.error_register));
        restartApp(this);
        return false;
    }

    /**
     * Views and listeners are bound before loadPaymentDetails, because a successful load fills
     * those fields.
     */
    public void initializeView() {
        setupViews();
        setupClickListeners();

        loadPaymentDetails();
        setBottomLayerTexts();

        // Initialize a Google Pay API client.
        paymentsClient = GooglePayHelper.createPaymentsClient(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request code 2 is the camera request from startCardScan, so a grant retries the scan.
        if (requestCode == 2) {
            startCardScan();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If camera access is permanently denied, a dialog offers the app's settings screen,
        // falling back to the general applications settings when that screen cannot be opened; its
        // OK button closes this activity. Otherwise the method asks again with the rationale.
        if (requestCode == 2) {
            if (PermissionHelper.somePermissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_dialog_title)
                        .setMessage(R.string.camera_permission_rational)
                        .setIcon(R.drawable.ic_launcher_flag)
                        .setPositiveButton(R.string.permission_dialog_settings_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AppUtil.openAppSettings(UpdatePaymentActivity.this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                } catch (ActivityNotFoundException a) {
                                    logDebug(a.getMessage());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } else {
                PermissionHelper.requestPermissions(this,
                        getResources().getString(R.string.camera_permission_rational),
                        2, Manifest.permission.CAMERA);
            }
        }
    }

    public void onLoadPaymentDataFailed(int errorCode) {
        Log.e("loadPaymentData failed", String.format("Error code: %d", errorCode));
    }

    /**
     * Reads paymentMethodData.tokenizationData.token from the Google Pay JSON and submits it
     * through the same path as card tokens. Any missing key raises JSONException, which is
     * rethrown as an unchecked exception.
     */
    public void onPaymentDataReceived(PaymentData paymentData) {
        String payState = paymentData.toJson();
        if (payState == null) {
            return;
        }

        JSONObject paymentMethodData;

        try {
            paymentMethodData = new JSONObject(payState).getJSONObject("paymentMethodData");
            String googlePayToken = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");
            paymentMethodData
                    .getJSONObject("info")
                    .getString("cardDetails");
            Log.d("Google Pay token: ", "received");
            submitPaymentToken(googlePayToken);
        } catch (JSONException e) {
            throw new RuntimeException("The selected garment cannot be parsed from the list of elements");
        }
    }

    /**
     * Handles the scanner's result Intent. A null Intent or a missing card number counts as a
     * failure. Each failure reason is first logged through the presenter. A reason of
     * app_goes_to_background restarts the scan, user_canceled rebinds the views, any other reason
     * is shown in a dialog, and no reason shows the timeout message.
     */
    public void handleScanResult(Intent data) {
        // The model is created before the checks, so a CVV typed earlier survives, because a
        // successful scan overwrites only the number and the expiry.
        if (creditCardScan == null) {
            creditCardScan = new CreditCardScan();
        }

        if (data == null) {
            buildNeutralDialog(getString(R.string.update_payment_details_error_timeout), true);
            return;
        }
        SNAbortReason reason = (SNAbortReason) data.getSerializableExtra("SCAN_RESULT_ABORT_REASON");

        logDebug("handleLicenseScanResult -> reason = " + reason);
        if (data.getStringExtra("CREDIT_CARD_SCAN_RESULT_NUMBER") == null) {
            logDebug("onScanFailed");
            if (reason != null) {

                ((UpdatePaymentPresenter)presenter).writeLog(user != null ? user.getIdNumber() : MyApp.appSettings.registered, "Scanovate_Credit_Scan", 1, reason.getDescription());


                if(reason.getDescription().equals("app_goes_to_background"))
                {
                    startCardScan();
                    return;
                }
                else if(reason.getDescription().equals("user_canceled"))
                {
                    setupViews();
                    return;

                }
                else
                {
                    buildNeutralDialog(reason.getDescription(),true);
                    return;
                }
            }
            buildNeutralDialog(getString(R.string.update_payment_details_error_timeout), true);
            return;
        }

        String cardNumber = TextHelper.insertDashes(data.getStringExtra("CREDIT_CARD_SCAN_RESULT_NUMBER"));
        // Missing extras default to 0, so the month becomes 00 and the year 0.
        int expirationMonth = data.getIntExtra("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_MONTH", 0);
        int expirationYear = data.getIntExtra("CREDIT_CARD_SCAN_RESULT_EXPIRATION_DATE_YEAR", 0);

        logDebug("SCAN CREDIT CARD:\n" +
                "Card Number: ****\n" +
                "Expiration Month: " + expirationMonth + "\n" +
                "Expiration Year: " + expirationYear);

        ((UpdatePaymentPresenter)presenter).writeLog(user != null ? user.getIdNumber() : MyApp.appSettings.registered, "Scanovate_Credit_Scan", 0, "");


        // The month is zero-padded as in the date picker; for example 7 becomes 07.
        String expirationMonthStr = expirationMonth < 10 ? "0" + String.valueOf(expirationMonth) : String.valueOf(expirationMonth);
        String expirationYearStr = String.valueOf(expirationYear);

        creditCardScan.setCardNumber(cardNumber);
        creditCardScan.setExpirationDateMonth(expirationMonthStr);
        creditCardScan.setExpirationDateYear(expirationYearStr);
        // fillFieldsFromScan puts the dashed number into the field, and the watcher stores it
        // again without dashes.
        fillFieldsFromScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 991 is the Google Pay request code
        if (requestCode == 991) {
            // Payment data goes to onPaymentDataReceived, an error status only logs its code, and
            // any other result, such as the user closing the payment sheet, does nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    onPaymentDataReceived(PaymentData.getFromIntent(data));
                    break;

                case AutoResolveHelper.RESULT_ERROR:
                    onLoadPaymentDataFailed(AutoResolveHelper.getStatusFromIntent(data).getStatusCode());
                    break;

                default:
                    break;
            }

            // Makes the button clickable again after launchGooglePay blocked it, whatever the
            // outcome.
            googlePayButton.setClickable(true);
        } else {
            // Every other request code is treated as a scan result, including a null Intent, which
            // handleScanResult reports as a timeout.
            handleScanResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to PermissionHelper with this activity as the callback target, so the
        // granted or denied handlers above can run.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Logs the failure, then shows a mapped message unless the text starts with 000, in which case
     * it only closes the loading dialog.
     */
    public void onPaymentMethodFailed(String errMessage) {
        AnalyticsEvents.logActionEvent(this, "menu_click_failed", "עדכון אמצעי תשלום", user.getCrmGuid());
        ((UpdatePaymentPresenter)presenter).writeLog(MyApp.appSettings.registered, "Credit_Card", 1, errMessage);

        dismissLoadingDialog();
        if( !errMessage.startsWith("000"))
            buildNeutralDialog(getPaymentErrorMessage(errMessage), true);
    }

    /**
     * Shows the message as given, unlike onPaymentMethodFailed, which maps result codes to
     * messages.
     */
    public void onPaymentError(String errMessage) {
        dismissLoadingDialog();
        buildNeutralDialog(errMessage, true);
        ((UpdatePaymentPresenter)presenter).writeLog(MyApp.appSettings.registered, "Credit_Card", 1, errMessage);

    }

    /**
     * Sends a card token into the same submission that Google Pay tokens use.
     */
    public void onTokenReceived(String token) {
        submitPaymentToken(token);
    }

    public void onGetPaymentDetailsError(String errorMsg) {
        logDebug("onGetPaymentDetailsError = " + errorMsg);

        dismissLoadingDialog();
        showSupportErrorDialog(errorMsg, null, null);
    }

    public void onGetPaymentDetailsSuccess(PaymentDetails paymentDetails) {
        logDebug("onGetPaymentDetailsSuccess");

        // Replaces the model with one built from the stored card, so earlier edits are discarded
        // before the fields are filled.
        creditCardScan = toCreditCardScan(paymentDetails);

        dismissLoadingDialog();
        fillFieldsFromScan();
    }

    public void onUpdatePaymentError(String errorMsg) {
        ((UpdatePaymentPresenter)presenter).writeLog(MyApp.appSettings.registered, "Credit_Card", 1, errorMsg);
        AnalyticsEvents.logActionEvent(this, "menu_click_failed", "עדכון אמצעי תשלום", user.getCrmGuid());

        dismissLoadingDialog();
        buildNeutralDialog(errorMsg, true);
    }

    /**
     * Failure callbacks log with status 1 and success with status 0, the same convention the scan
     * logs use.
     */
    public void onUpdatePaymentSuccess() {
        ((UpdatePaymentPresenter)presenter).writeLog(MyApp.appSettings.registered, "Credit_Card", 0, "");

        logDebug("updatePaymentDetails");

        dismissLoadingDialog();
        AnalyticsEvents.logActionEvent(this, "menu_click", "עדכון אמצעי תשלום", user.getCrmGuid());
        showUpdateSuccessDialog(getResources().getString(R.string.update_success_dialog_msg), false);
    }

    /**
     * Builds a display model: the card number is the prefix string followed by the last digits,
     * and only the expiry month and year are copied. CVV and ID stay unset, so validateFields
     * fails until a CVV is entered.
     */
    public CreditCardScan toCreditCardScan(PaymentDetails paymentDetails) {
        CreditCardScan creditCardScan = new CreditCardScan();
        creditCardScan.setCardNumber(getString(R.string.update_payment_details_prefix_card_number) + paymentDetails.getCreditCardLastDigits());
        creditCardScan.setExpirationDateMonth(paymentDetails.getExpiryMonth());
        creditCardScan.setExpirationDateYear(paymentDetails.getExpiryYear());
        return creditCardScan;
    }

    /**
     * Makes the button unclickable first so repeated taps cannot start a second request; it
     * becomes clickable again when no request JSON is available, or later in onActivityResult.
     */
    public void launchGooglePay() {
        googlePayButton.setClickable(false);
        Optional<JSONObject> paymentDataRequestJson = Optional.ofNullable(GooglePayHelper.getPaymentDataRequest());

        if (!paymentDataRequestJson.isPresent()) {
            googlePayButton.setClickable(true);
            return;
        }

        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());

        Task<PaymentData> task = paymentsClient.loadPaymentData(request);
        // resolveTask delivers the outcome to onActivityResult under request code 991.
        AutoResolveHelper.resolveTask(task, this, 991);
    }

}
