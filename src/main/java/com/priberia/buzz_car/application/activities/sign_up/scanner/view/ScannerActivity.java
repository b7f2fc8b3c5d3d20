/*
 * Runs a driver sign-up flow as a state machine: camera permission, a document scan in a web view,
 * a profile check, a contract, payment details, and finally marking registration as complete in
 * shared preferences. The integer field state picks which screen advanceFlowState opens next, and
 * each step moves state forward. Child screens report back through onActivityResult, which sets
 * canAdvance to true again and routes to a per-request handler that may change state before
 * advancing. The AuthView presenter makes the token, scan URL and scan result requests, and the
 * onGetScanUrl*, onGetScanResult* and onMatchingFailure methods are the entry points for their
 * outcomes.
 */
package com.priberia.buzz_car.application.activities.sign_up.scanner.view;

import permissions.PermissionHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.TextHelper;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity;
import com.priberia.buzz_car.application.activities.web.ScanovateWebViewActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;

import java.util.List;

import app.view.auth.AuthView;

public class ScannerActivity
        extends BaseActivity
        implements PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    /**
     * Request codes for startActivityForResult and the permission helper; onActivityResult and
     * onPermissionsGranted dispatch on them, so each value must stay distinct.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CODE_FOR_SCANOVATE_ACTIVITY = 6;
    private static final int REQUEST_CODE_FOR_PROFILE_ACTIVITY = 7;
    private static final int REQUEST_CODE_FOR_RETRY_ACTIVITY = 8;
    private static final int CODE_FOR_CONTRACT_ACTIVITY = 9;
    private static final int REQUEST_CODE_PAYMENT_DETAILS = 10;

    /**
     * Non-negative values are steps of the normal path and negative values are error or view-only
     * states. No step uses 2, and handleBackNavigation computes SERVER_REGISTRATION_FLOW_STATE - 2
     * = 3, which must equal RESULTS_VERIFIED_FLOW_STATE, so these values can't be renumbered one
     * at a time.
     */
    private static final int NEW_FLOW_STATE = 0;
    private static final int SCANNING_FLOW_STATE = 1;
    private static final int RESULTS_VERIFIED_FLOW_STATE = 3;
    private static final int NEW_CC_FLOW_STATE = 4;
    private static final int SERVER_REGISTRATION_FLOW_STATE = 5;
    private static final int EMPTY_VIEW_STATE = -2;
    private static final int SCAN_ERROR = -11;
    private static final int NAME_MISMATCH = -13;
    private static final int CC_ERROR = -14;

    /**
     * Current step, read by advanceFlowState, handleBackNavigation and updateScannerView; as an
     * int field it starts at 0, which is NEW_FLOW_STATE.
     */
    public int state;
    /**
     * Guard against advancing twice: advanceFlowState clears it on entry and returns at once while
     * it is false, and onActivityResult, handleBackNavigation, updateScannerView and some error
     * paths set it back to true.
     */
    public boolean canAdvance = true;
    /**
     * Last accepted scan, assigned only in onGetScanResultSuccess after the id check passes; it is
     * null until then and is passed to most advanceFlowState calls.
     */
    public ScanovateResult.Data.Result scanResult;

    //init flow with camera permission request
    //also triggers the api call to get the initial token
    public void initFlow() {

        //registration already completed, nothing left to scan
        SharedPreferences sharedPref = getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
        // The flag is written by the SERVER_REGISTRATION_FLOW_STATE step, so once a sign-up
        // finishes, later launches close this screen straight away.
        boolean isRegistrationAlreadyCompleted = sharedPref.getBoolean("registration_completed", false);
        if (isRegistrationAlreadyCompleted) {
            finish();
            return;
        }

        // Listeners must be attached before the simulated click, because performClick runs the
        // next-button handler at once: it either asks for camera permission or advances from
        // NEW_FLOW_STATE. The button is then hidden, and updateScannerView shows it again only for
        // CC_ERROR or NAME_MISMATCH.
        setupButtons();
        findViewById(R.id.scanner_next_btn).performClick();
        findViewById(R.id.scanner_next_btn).setVisibility(View.INVISIBLE);

        //if we have no token, trigger the initial token retrieval
        if (MyApp.appSettings.getConfig() == null) {
            ((AuthView) presenter).requestInitialToken(getString(R.string.api_initial_code));
        }
    }

    //coordinate the flow based on current state
    public void advanceFlowState(ScanovateResult.Data.Result result, boolean fromBack) {
        // A call arriving while a step is still pending does nothing, so each caller that needs to
        // advance again must set canAdvance to true first.
        if (!canAdvance) {
            return;
        }
        canAdvance = false;
        logDebug("nextState: " + state);
        switch (state) {
            case ScannerActivity.NEW_FLOW_STATE:
                // If there is no flow id extra, startScanRequest sends the literal "0" in its
                // place.
                startScanRequest(getIntent().getStringExtra("intent key flow id"), "0");
                state = ScannerActivity.SCANNING_FLOW_STATE;
                break;
            // Both error states call updateScannerView before state is reset, because that method
            // reads state: SCAN_ERROR opens the exit dialog, and NAME_MISMATCH shows the retry and
            // call-center buttons. The flow then waits at NEW_FLOW_STATE for the next button to
            // start a new scan.
            case ScannerActivity.NAME_MISMATCH:
            case ScannerActivity.SCAN_ERROR:
                dismissLoadingDialog();
                updateScannerView();
                state = ScannerActivity.NEW_FLOW_STATE;
                break;
            case ScannerActivity.SCANNING_FLOW_STATE:
                // With no result, the method switches to SCAN_ERROR and calls itself. canAdvance
                // must be set to true first, or the guard at the top would block the recursive
                // call.
                if (result != null) {
                    logDebug("fromBack: " + fromBack + ":" + result);
                    // The profile screen receives whatever AppUtil.saveScanResult returns, not the
                    // raw result passed in.
                    result = AppUtil.saveScanResult(this, result);
                    Intent intent = new Intent(ScannerActivity.this, ProfileActivity.class);
                    intent.putExtra("intent key email", getIntent().getStringExtra("intent key email"));
                    intent.putExtra("intent key is from back", fromBack);
                    intent.putExtra("intent key license", result);
                    intent.putExtra("intent key passport type", getIntent().getBooleanExtra("intent key passport type", false));
                    intent.putExtra("intent key flow id", getIntent().getStringExtra("intent key flow id"));
                    intent.putExtra("isTlv", getIntent().getBooleanExtra("isTlv", false));
                    startActivityWithUser(intent, REQUEST_CODE_FOR_PROFILE_ACTIVITY);
                    // State is set after the launch, so the profile's result is handled while the
                    // flow is at RESULTS_VERIFIED_FLOW_STATE.
                    state = ScannerActivity.RESULTS_VERIFIED_FLOW_STATE;
                    writeLog(true, "", null, null);
                } else {
                    state = ScannerActivity.SCAN_ERROR;
                    canAdvance = true;
                    advanceFlowState(result, false);
                }
                break;
            // This step calls result.getOcr() without a null check, so it needs a non-null scan
            // result that carries OCR data.
            case ScannerActivity.RESULTS_VERIFIED_FLOW_STATE:
                Intent intent = new Intent(this, ContractActivity.class);
                // The full name is first and last name joined by one space, for example "Dana" and
                // "Levi" become "Dana Levi".
                intent.putExtra("intent key full name", result.getOcr().getFirstName() + " " + result.getOcr().getLastName());
                intent.putExtra("intent key id", result.getOcr().getIdNumber());
                intent.putExtra("intent key passport type", getIntent().getBooleanExtra("intent key passport type", false));
                intent.putExtra("state", ContractActivity.State.STATE_CONTRACT_ONLY_2);
                intent.putExtra("show skip btn", true);
                intent.putExtra("isTlv", getIntent().getBooleanExtra("isTlv", false));
                startActivityWithUser(intent, CODE_FOR_CONTRACT_ACTIVITY);
                state = ScannerActivity.NEW_CC_FLOW_STATE;
                break;
            // A failed payment (CC_ERROR) is handled like the normal credit-card step and opens
            // the payment screen again; either way the flow then waits at
            // SERVER_REGISTRATION_FLOW_STATE.
            case ScannerActivity.NEW_CC_FLOW_STATE:
            case ScannerActivity.CC_ERROR:
                intent = new Intent(this, PaymentDetailsActivity.class);
                intent.putExtra("isFromSignUp", true);
                intent.putExtra("intent key passport type", getIntent().getBooleanExtra("intent key passport type", false));
                // The "is foreign" flag is true only when the result has a second OCR block.
                intent.putExtra("is foreign", result != null && result.getOcr2() != null);
                intent.putExtra("show skip btn", true);
                if (result != null && result.getOcr() != null) {
                    intent.putExtra("id number", result.getOcr().getIdNumber());
                }
                startActivityWithUser(intent, REQUEST_CODE_PAYMENT_DETAILS);
                state = ScannerActivity.SERVER_REGISTRATION_FLOW_STATE;
                break;
            case ScannerActivity.SERVER_REGISTRATION_FLOW_STATE:
                logDebug("Finish all");
                //removing the scanned images from preferences
                getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                        .remove("passport image")
                        .remove("license image")
                        .putBoolean("registration_completed", true)
                        .apply();
                // The result returns the same extras this activity was started with.
                setResult(RESULT_OK, new Intent().putExtras(getIntent()));
                finishAndRemoveTask();
                break;
        }
    }

    public void showScanFailure(String errorMessage) {
        showErrorDialogAndExit(errorMessage);
    }

    //display an error dialog and return the user back to wherever they came from
    public void showErrorDialogAndExit(String errorMessage) {
        // Any click on the support dialog closes the loading dialog, sets RESULT_CANCELED and
        // finishes, so the caller sees the sign-up as cancelled.
        showSupportErrorDialog(errorMessage, null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //dismiss the loading dialog before closing
                dismissLoadingDialog();
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    //only logs the scan outcome locally
    public void writeLog(boolean isScanSuccess, String result, String operationName, String details) {
        // Only isScanSuccess is logged; the other arguments are accepted but not used here.
        logDebug("writeLog isScanSuccess = " + isScanSuccess);
    }

    //forward the scan token to the presenter
    public void forwardToPresenter(String code) {
        ((AuthView) presenter).requestScanResult(code);
    }

    //start the API call requesting a scan URL
    public void startScanRequest(String flowIdFromIntent, String comingFrom) {

        // Operation name is chosen in this order: MyApp.operationName, then the user's operation
        // name, then "". For example, with no global name and a user whose name is "X", "X" is
        // sent.
        String operationName = MyApp.operationName;
        if (operationName == null && user != null && user.getOperationName() != null) {
            operationName = user.getOperationName();
        } else if (operationName == null){
            operationName = "";
        }

        // The passport flag is sent as "1" or "0".
        boolean isPassport = getIntent().getBooleanExtra("intent key passport type", false);
        ((AuthView) presenter).requestScanUrl(flowIdFromIntent != null ? flowIdFromIntent : comingFrom, isPassport ? "1" : "0", operationName);

    }

    public void clearUserSession() {
        // After this, user is null, so later screens get a null user extra and analytics report
        // "crmGuid not set yet".
        AppUtil.callCustomerService(this);
        user = null;
    }

    public void startActivityWithUser(Intent intent, int code) {
        // Every child screen of the flow gets the current user, which may be null, under "user
        // object".
        intent.putExtra("user object", user);
        startActivityForResult(intent, code);
    }

    //set up button listeners
    private void setupButtons() {
        // Without camera permission the click only asks for it; onPermissionsGranted then performs
        // the same advance that the else branch does.
        findViewById(R.id.scanner_next_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logMessage(ScannerActivity.this, "scanner_next_btn pressed");
                //check for camera permission
                if (!PermissionHelper.hasPermissions(ScannerActivity.this, Manifest.permission.CAMERA)) {
                    //request the permission if we don't have it
                    PermissionHelper.requestPermissions(ScannerActivity.this, getResources().getString(R.string.camera_permission_rational), REQUEST_CODE_CAMERA_PERMISSION, Manifest.permission.CAMERA);
                } else {
                    //advance to next state
                    advanceFlowState(scanResult, false);
                }
            }
        });

        // The call-center button ends the user session through clearUserSession.
        findViewById(R.id.scanner_gotoCallCenter_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleCallCenter(ScannerActivity.this);
            }
        });
    }

    //back navigation
    public void handleBackNavigation() {
        // canAdvance is set to true so the re-advances below are not blocked. Back from states 0,
        // 1 or 3 cancels the whole flow. Back from NEW_CC_FLOW_STATE (contract open) returns to
        // SCANNING with fromBack true, which reopens the profile. Back from
        // SERVER_REGISTRATION_FLOW_STATE (payment open) sets 5 - 2 = 3 and reopens the contract.
        canAdvance = true;
        logDebug("handleBack: " + state);
        switch (state) {
            case ScannerActivity.NEW_FLOW_STATE:
            case ScannerActivity.SCANNING_FLOW_STATE:
            case ScannerActivity.RESULTS_VERIFIED_FLOW_STATE:
                writeLog(false, "User pressed back button", null, null);
                setResult(RESULT_CANCELED);
                finish();
                return;
            case ScannerActivity.NEW_CC_FLOW_STATE:
                state = ScannerActivity.SCANNING_FLOW_STATE;
                advanceFlowState(scanResult, true);
                return;
            case ScannerActivity.SERVER_REGISTRATION_FLOW_STATE:
                state = ScannerActivity.SERVER_REGISTRATION_FLOW_STATE - 2;
                advanceFlowState(scanResult, true);
                return;
        }
        // Only the negative error and view states reach the default back behaviour.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper calls this activity's onPermissionsGranted or onPermissionsDenied, depending
        // on the user's answer.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request code advances the flow; other granted codes are ignored.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            logDebug("camera permission granted");
            advanceFlowState(scanResult, false);
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> deniedPerms) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // If the user has permanently denied the camera, a dialog points them to the settings.
            // Otherwise the request is made again right away with the same rationale text.
            if (PermissionHelper.somePermissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_dialog_title)
                        .setMessage(R.string.camera_permission_rational)
                        .setIcon(R.drawable.ic_launcher_flag)
                        .setPositiveButton(R.string.permission_dialog_settings_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // If the app's own details screen can't be opened, the general
                                    // applications settings screen is opened instead.
                                    AppUtil.openAppSettings(ScannerActivity.this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                } catch (ActivityNotFoundException e) {
                                    logErrorMessage(ScannerActivity.this, e.getMessage());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            } else {
                PermissionHelper.requestPermissions(ScannerActivity.this, getResources().getString(R.string.camera_permission_rational), REQUEST_CODE_CAMERA_PERMISSION, Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Both rationale callbacks are empty, so accepting or refusing the rationale has no effect
     * here.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    // region CALLBACKS

    public void onWebViewResult(Intent data) {
        // The loading dialog stays up while the token is exchanged for a scan result; its root, if
        // present, gets a white background.
        showLoadingDialog(this);
        if (loadingDialog != null && loadingDialog.findViewById(R.id.dialog_loading_root) != null) {
            loadingDialog.findViewById(R.id.dialog_loading_root).setBackgroundResource(R.color.white);
        }

        // Only a non-null result carries the "token" extra that is sent to the presenter.
        if (data != null) {
            String code = data.getStringExtra("token");
            forwardToPresenter(code);
        }
    }

    /**
     * Advances from whatever state is current, using the stored scan result.
     */
    public void onRetryResult() {
        advanceFlowState(scanResult, false);
    }

    //from contract
    public void onContractResult() {
        // The contract step set state to NEW_CC_FLOW_STATE, so advancing now opens payment
        // details.
        advanceFlowState(scanResult, false);
    }

    //from profile
    public void onProfileResult(Intent data) {

        // Flow ids "1" and "2" end the activity right after the profile screen. For "2", the
        // "driver" extra is passed back if present; if it is absent, no result is set here.
        if (data != null)
        {

            String flowId = getIntent().getStringExtra("intent key flow id");
            if (getIntent().hasExtra("intent key flow id") && (flowId.equals("1") || flowId.equals("2"))) {
                if (flowId.equals("2")) {
                    User user = (User) data.getSerializableExtra("driver");
                    if (user != null)
                        setResult(RESULT_OK, new Intent().putExtra("driver", user));
                } else {
                    setResult(RESULT_OK);
                }
                finishAndRemoveTask();
                return;
            }

            // Error codes choose the next step: 701, 711 and 721 show the name-mismatch retry
            // view; 702 and 712 open the contract; 703 skips to payment. Code 0 leaves state at
            // RESULTS_VERIFIED_FLOW_STATE, which was set when the profile opened, so the contract
            // opens. Any other code does nothing.
            switch (data.getIntExtra("intent key error code", 0)) {
                case 701:
                case 711:
                case 721:
                    state = ScannerActivity.NAME_MISMATCH;
                    advanceFlowState(scanResult, false);
                    break;
                case 702:
                case 712:
                    state = ScannerActivity.RESULTS_VERIFIED_FLOW_STATE;
                    advanceFlowState(scanResult, false);
                    break;
                case 703:
                    state = ScannerActivity.NEW_CC_FLOW_STATE;
                    advanceFlowState(scanResult, false);
                    break;
                case 0:
                    advanceFlowState(scanResult, false);
                    break;
            }
        } else {
            // A RESULT_OK with no data is handled as a scan error, which opens the exit dialog.
            state = ScannerActivity.SCAN_ERROR;
            advanceFlowState(scanResult, false);
        }
        // This dereferences getOcr() whenever scanResult is non-null.
        logDebug("LICENSE" + (scanResult != null ? scanResult.getOcr().getDocumentNumber() : "null"));
    }

    /**
     * A result other than RESULT_OK switches to CC_ERROR, which reopens payment. RESULT_OK
     * advances from SERVER_REGISTRATION_FLOW_STATE and completes the registration.
     */
    public void onPaymentDetailsResult(int resultCode) {
        if (resultCode != RESULT_OK) {
            //payment details were not completed
            state = ScannerActivity.CC_ERROR;
        }
        advanceFlowState(scanResult, false);
    }

    public void onGetScanUrlFailure() {

        logDebug("onGetScanUrlFailure");
        // canAdvance is set to true because the NEW_FLOW_STATE advance that sent this request left
        // it false; SCAN_ERROR then leads to the exit dialog.
        state = ScannerActivity.SCAN_ERROR;
        canAdvance = true;
        advanceFlowState(scanResult, false);
    }

    //scan url API onSuccess
    public void onGetScanUrlSuccess(String url) {
        logDebug("onGetScanUrlSuccess");
        // The web view's result comes back under REQUEST_CODE_FOR_SCANOVATE_ACTIVITY and goes to
        // onWebViewResult.
        Intent scannovateIntent = new Intent(ScannerActivity.this, ScanovateWebViewActivity.class);
        scannovateIntent.putExtra("url", url);
        startActivityForResult(scannovateIntent, REQUEST_CODE_FOR_SCANOVATE_ACTIVITY);
    }

    /**
     * Picks the background, prompt text and button label from state. Java matches case labels
     * regardless of where default sits, so default covers only states that are not listed, such as
     * 0, 1, 3 and 5. Setting canAdvance to true lets the next-button click start a new scan.
     */
    private void updateScannerView() {

        String passportTxtKey;

        Drawable background;
        String textView;
        String button;

        // The call-center button is hidden first and shown again only for the two failure states.
        findViewById(R.id.scanner_gotoCallCenter_btn).setVisibility(View.GONE);

        canAdvance = true;
        switch (state) {
            case CC_ERROR:
            case NAME_MISMATCH:

                background = getResources().getDrawable(R.drawable.background_failure);
                textView = getString(R.string.scanner_matching_failure);
                button = getString(R.string.credit_card_scanner_fail_button);

                findViewById(R.id.scanner_next_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.scanner_gotoCallCenter_btn).setVisibility(View.VISIBLE);
                break;

            default:
                background = getResources().getDrawable(R.drawable.background_license_front);
                passportTxtKey = getIntent().getBooleanExtra("intent key passport type", false) ? getString(R.string.license_scanner_front_passport) : getString(R.string.license_scanner_front);
                textView = passportTxtKey;
                button = getString(R.string.license_scanner_front_btn);
                break;
            case EMPTY_VIEW_STATE:
                background = null;
                textView = "";
                button = "";
                break;
            case NEW_CC_FLOW_STATE:
                background = getResources().getDrawable(R.drawable.background_credit_card);
                textView = getString(R.string.credit_card_scanner_front);
                button = getString(R.string.credit_card_scanner_front_btn);
                break;
            case SCAN_ERROR:
                // A scan error opens the dialog that ends the activity and blanks the view behind
                // it.
                showErrorDialogAndExit(getString(R.string.scanner_matching_failure));
                background = null;
                textView = "";
                button = "";
        }

        // A null background clears the image for the empty and scan-error states.
        ScannerActivity.this.findViewById(R.id.scanner_background).setBackground(background);
        ((Button) findViewById(R.id.scanner_next_btn)).setText(button);
        ((TextView) findViewById(R.id.scanner_txtVw)).setText(textView);

    }

    // endregion

    public void reportFailure(String error) {

        //flow 2
        boolean isFlow2 = "2".equals(getIntent().getStringExtra("intent key flow id"));

        //the car may not be set yet
        String car = "";

        // The car description stays "" when DriverSetting has no car yet.
        if (DriverSetting.getOrCreateInstance().getCar() != null)
            car = DriverSetting.getOrCreateInstance().getCar().getLocalizedModelDescription();

        // Gives one of three labels: one when the passport extra is missing, one when it is true,
        // and one when it is false.
        String passportType = getIntent().hasExtra("intent key passport type") ? (getIntent().getBooleanExtra("intent key passport type", false) ? "תייר" : "ישראלי") : "לא ידוע";

        if (isFlow2) {
            boolean isTlv = getIntent().getBooleanExtra("isTlv", false);
            // The category is "share-hour" when the car's parking station type is one or three,
            // otherwise "tlv" if isTlv is set, otherwise "share".
            AnalyticsEvents.logAddDriverFailed(this,car, DriverSetting.getOrCreateInstance().getCar() != null && DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" : isTlv ? "tlv" : "share",  error, user != null ? user.getCrmGuid() : "crmGuid not set yet", MainActivity.showOnlyPrivateLabels);
        } else {
            // Flows other than "2" are logged as scan failures together with the passport-type
            // label.
            AnalyticsEvents.logScanovateFailed(this, passportType, error, user != null? user.getCrmGuid() : "crmGuid not set yet");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("requestCode: " + requestCode + " ,resultCode:" + resultCode);
        // The launched step has returned, so advancing is allowed again before any handler runs.
        canAdvance = true;

        if (resultCode == RESULT_CANCELED) {
            // A cancelled child screen is treated like pressing back at the current step. Result
            // codes other than CANCELED and OK are ignored.
            handleBackNavigation();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_SCANOVATE_ACTIVITY://after webview
                    onWebViewResult(data);
                    break;
                case REQUEST_CODE_FOR_PROFILE_ACTIVITY:
                    onProfileResult(data);
                    break;
                case CODE_FOR_CONTRACT_ACTIVITY:
                    onContractResult();
                    break;
                case REQUEST_CODE_PAYMENT_DETAILS:
                    onPaymentDetailsResult(resultCode);
                    break;
                case REQUEST_CODE_FOR_RETRY_ACTIVITY:
                    onRetryResult();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // The presenter must exist before initFlow, because initFlow may request the initial token
        // and its simulated click may start the scan URL request.
        presenter = new AuthView(this);
        initFlow();
    }

    //RESTful callback for onFailure
    public void onMatchingFailure(String message, String errorCode, String errorMessageHeader) {
        logDebug("onMatchingFailure. " + message);
        // Reports the failure to analytics, then moves to SCAN_ERROR, which shows the exit dialog
        // if canAdvance allows the advance.
        reportFailure(message);
        state = ScannerActivity.SCAN_ERROR;
        advanceFlowState(scanResult, false);
    }

    //RESTful callback for onSuccess
    public void onGetScanResultSuccess(ScanovateResult.Data.Result scanResult, String actionID) {
        logDebug("onGetScanResultSuccess:" + scanResult);
        boolean scannedIdMatchesCurrent = true;
        // The id number is used, or the document number when the id is blank, and it is parsed as
        // an int. Any failure, including a null OCR block or a value above Integer.MAX_VALUE,
        // leaves -1. For example, "012345678" parses to 12345678.
        int scannedId = -1;
        try {
            String scannedIdentity = scanResult.getOcr().getIdNumber();
            if (!TextHelper.isNotBlank(scannedIdentity))
                scannedIdentity = scanResult.getOcr().getDocumentNumber();
            scannedId = Integer.parseInt(scannedIdentity);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // if we have a user with an id
        if (user != null && user.getIdNumber() != null &&
                // compare the two ids
                !idNumberMatches(scannedId, user.getIdNumber())) {

            //flow 2 skips the id comparison
            if (!getIntent().hasExtra("intent key flow id") || !getIntent().getStringExtra("intent key flow id").equals("2")) {
                ((AuthView) presenter).logEvent(MyApp.operationName, false, state, "Scanned_ID_Match_Fail",
                        "Old: " + (user != null ? user.getIdNumber() : "") + ", New: " + scanResult.getOcr().getIdNumber(), null);

                // On a mismatch, outside flow "2", the dialog ends the activity and the scan is
                // neither stored nor advanced. The check is skipped when there is no user or no
                // stored id.
                showErrorDialogAndExit(MyApp.appSettings.getConfig().getSetting("Scan_fail_to_match_ID"));
                scannedIdMatchesCurrent = false;
            }
        }

        if (scannedIdMatchesCurrent) {
            // Only a scan that passes the check becomes the stored result; the action id becomes
            // the user's uuid token.
            this.scanResult = scanResult;

            if (user != null) {
                user.setUuidToken(actionID);
            }
            AnalyticsEvents.logScanovateSuccess(this, getIntent(), registered, user != null? user.getCrmGuid() : "crmGuid not set yet");
            writeLog(true, "IMAGE_Card_Success", null, scanResult.getOcr().getSuccess());
            advanceFlowState(this.scanResult, false);
        }
    }

    //RESTful callback for onFailure
    public void onGetScanResultFailure(String errorCodes, String user) {
        // The second parameter, named user, is what gets logged and reported as the failure text.
        logDebug("onGetScanResultFailure. " + user);
        reportFailure(user);
        state = ScannerActivity.SCAN_ERROR;
        advanceFlowState(scanResult, false);
    }

    // A stored id that is not numeric is treated as not matching.
    private static boolean idNumberMatches(int scannedId, String storedId) {
        try {
            // Both ids are compared as ints, so leading zeros don't matter: 12345678 matches
            // "012345678". A scan that failed to parse (-1) matches only a stored "-1".
            return scannedId == Integer.parseInt(storedId);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * In these static helpers the parameter ScannerActivity hides the class name, so calls in the
     * body go to the passed instance.
     */
    public static void handleCallCenter(ScannerActivity ScannerActivity){
        ScannerActivity.clearUserSession();
    }
    /**
     * Error messages go through logDebug, the same as ordinary messages.
     */
    public static void logErrorMessage(ScannerActivity ScannerActivity,String message){
        ScannerActivity.logDebug(message);
    }
    public static void logMessage(ScannerActivity ScannerActivity,String message){
        ScannerActivity.logDebug(message);
    }

    /**
     * Returns the instance's last accepted scan, which is null until a scan passes the id check.
     */
    public static ScanovateResult.Data.Result getScanResult(ScannerActivity ScannerActivity) {
        return ScannerActivity.scanResult;
    }


}
