/*
 * Runs the end-of-rent screen. It shows the booked car, lets the driver pick a voucher, and closes
 * the rent agreement either through the server alone or through a chain of Bluetooth commands to
 * the car. Control flows from handleVouchers or onActivityResult into showPaymentDialog, which
 * opens a loading dialog and calls endRentFlow. For cars with telematics, that path connects a
 * BleClient, and each accepted command result goes to handleBleCommand, which sends the next
 * command until GET_CANBUS_DATA leads to closeBleAgreement. The fields carLat, carLong, km, fuel,
 * voucherCode and couponUsed are filled along the way and read at that final close call.
 */
package app.quarinia;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import app.bluetooth.BleCallback;
import app.bluetooth.BleResult;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.network.server.responses.post.CloseAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.FetchPaymentResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.services.RentWidgetService;

import app.dialogs.EndRentLoadingDialog;

import app.bluetooth.BleClient;

import app.network.NetworkCallback;

import app.ui.popup.PopupManager;

import presenters.PostRentPresenter;

import app.pricelist.BaseFragment;

import share.base.Presenter;

import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.IconResolver;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays car details and car status at the end of the rent period
 */
public class EndRentFragment extends BaseFragment implements Presenter {

    /**
     * Root of the inflated layout. handleVouchers reassigns it to the container after inflating
     * the cash-voucher layout into it, so later lookups search that container.
     */
    private View rootView;

    /**
     * Car readings for the final close call. carLat and carLong come from the GET_CURRENT_STATUS
     * reply or, when still null, from the stored car location. km and fuel are set only from the
     * GET_CANBUS_DATA reply.
     */
    private String fuel, km, carLat, carLong;
    /**
     * Id of the selected or mandatory voucher. couponUsed decides whether it is passed as the
     * regular voucher argument or as the coupon argument.
     */
    private String voucherCode = "";
    /**
     * Value kept while the driver turns Bluetooth on, so onResume can restart the payment step
     * with it.
     */
    private String pendingLocation;
    /**
     * Rent amount set by showPaymentReceipt. Until a receipt is parsed, a value voucher is
     * compared against 99999.0 and so is not treated as higher than the rent.
     */
    private double rentPrice = 99999.0;
    /**
     * waitingForBluetooth is set by the Bluetooth-off dialog and cleared once in onResume.
     * skipBluetooth makes sendCommand report to the server instead of talking to the car.
     * couponUsed marks a value voucher. isBluetoothRent is recomputed on each endRentFlow call.
     */
    private boolean waitingForBluetooth, skipBluetooth, couponUsed, isBluetoothRent, isTlv;
    /**
     * Bluetooth client, created anew on each Bluetooth attempt in endRentFlow. It is null before
     * that, which the lifecycle methods check.
     */
    private BleClient ituranManager;
    /**
     * Parent fragment cast to PopupManager. When it is null, showPaymentDialog returns without
     * doing anything.
     */
    private PopupManager rentListener;
    /**
     * Container passed to onCreateView, reused as the parent when the cash-voucher layout is
     * inflated.
     */
    private ViewGroup containerView;
    /**
     * Loading dialog opened by showPaymentDialog. It is null before the first payment step, so the
     * exits that dismiss it check for null first.
     */
    private EndRentLoadingDialog dialogFragment;

    /**
     * Used when the framework recreates the fragment; isTlv then comes back through onCreate from
     * the saved state.
     */
    public EndRentFragment() {
    }

    /**
     * The flag is kept for this instance only; onSaveInstanceState stores it so recreation does
     * not lose it.
     */
    public EndRentFragment(boolean isTlv) {
        this.isTlv = isTlv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag saved under "isTlv". When the key is absent, the constructor value is
        // kept.
        if (savedInstanceState != null) {
            isTlv = savedInstanceState.getBoolean("isTlv", isTlv);
        }
    }

    /**
     * Pairs with onCreate: the key written here is the one read there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isTlv", isTlv);
    }

    /**
     * Logs the attempt and requests the car's Bluetooth connection details by unformatted car id.
     * onIturanSuccess takes such details as a MAC address and a user code.
     */
    private void connectIturan() {
        logDebug("handleIturan");
        ((PostRentPresenter) presenter).sendLog(0, "Bluetooth_Connect", activity.user, "");
        ((PostRentPresenter) presenter).getIturanDetails(activity.user.getAuthToken(),
                DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false));
    }

    /**
     * Closes the agreement, fetching the driver token first when it is missing
     */
    public void closeAgreement(final String token, String _driverToken, final boolean forceQuit, final String agreementId) {
        // With no driver token, the user is fetched first and stored in activity.user. The
        // presenter call then runs from the success callback with the fetched driver token. The
        // final copies only carry the arguments into that callback.
        if (_driverToken == null) {
            final String authToken = token;
            final boolean flag = forceQuit;
            final String agreement = agreementId;
            NetworkManager.getUser(authToken, new NetworkCallback() {
                @Override
                public void onSuccess(Object data) {
                    GetUserResponse response = (GetUserResponse) data;
                    activity.user = response.getUser();
                    String driverToken = activity.user.getDriverToken();
                    ((PostRentPresenter) presenter).closeAgreement(authToken, driverToken, flag, agreement);
                }

                @Override
                public void onError(String error) {
                    // A fetch error shows the server text after hiding the progress dialog.
                    showErrorMessage(error);
                }

                @Override
                public void onAuthenticationError() {
                    // An authentication failure shows the generic close-agreement message rather
                    // than any server text.
                    showErrorMessage(activity.getString(R.string.error_close_agreement));
                }
            });
        } else {
            ((PostRentPresenter) presenter).closeAgreement(token, _driverToken, forceQuit, agreementId);
        }
    }

    private void initCarViews() {
        // The distance and fuel rows are hidden before the null check, so they stay hidden even
        // when no car is stored and nothing else is filled.
        rootView.findViewById(R.id.parking_distance).setVisibility(View.GONE);
        rootView.findViewById(R.id.parking_feul).setVisibility(View.GONE);

        Cars car = DriverSetting.getOrCreateInstance().getCar();
        if (car == null)
            return;

        logDebug(getClass().getSimpleName() + ". initViews. address: " + car.getParkingSpotAddress());

        // The category icon depends on the manufacturer code, the model code and the isTlv flag.
        Drawable drawable = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(), isTlv);
        ((ImageView) rootView.findViewById(R.id.img_car)).setImageDrawable(drawable);

        TextView carBubbleId = (TextView) rootView.findViewById(R.id.car_bubble_id);
        TextView carBubbleDesc = (TextView) rootView.findViewById(R.id.car_bubble_desc);

        // The bubble is shown only when all three texts exist. For example, model "X" and id
        // "12-345" give "X 12-345". A null in any of them hides the whole bubble.
        if (car.getLocalizedModelDescription() != null && car.getFormattedCarId(true) != null
                && car.getLocalizedDigitalCarCategory() != null) {
            carBubbleId.setText(String.format("%s %s", car.getLocalizedModelDescription(), car.getFormattedCarId(true)));
            carBubbleDesc.setText(car.getLocalizedDigitalCarCategory());
        } else {
            rootView.findViewById(R.id.car_bubble).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.parking_address))
                .setText(car.getParkingSpotAddress());
    }

    /**
     * Ends the rent, through the car's Bluetooth unit when the car has one
     */
    public void endRentFlow(final String pendingLocation, final String currentLocation) {

        // With no stored car, a registration alert is reported and the flow stops before any
        // Bluetooth or server call.
        if (DriverSetting.loadInstance(activity).getCar() == null) {
            activity.reportRegistrationAlert(activity.getString(R.string.error_close_agreement), "DriverSetting.getInstance(ctx).getCars() == null");
            return;
        }
        // Cars with telematics go through Bluetooth or its skip path. Other cars end the rent on
        // the server with the two given values.
        isBluetoothRent = DriverSetting.loadInstance(activity).getCar().isTelematicsIntegrated();

        if (isBluetoothRent) {
            // Skip path: the stored car location fills any coordinate still null, and the server
            // parking check compares it with the pickup location.
            if (skipBluetooth) {
                if (carLat == null)
                    carLat = DriverSetting.getOrCreateInstance().getCar().getCarLocationLatitude();
                if (carLong == null)
                    carLong = DriverSetting.getOrCreateInstance().getCar().getCarLocationLongitude();
                ((PostRentPresenter) presenter).checkParking(DriverSetting.getOrCreateInstance().getCarBookingId(),
                        carLat, carLong, "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                        "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude);
            } else {
                // A fresh client is made for each attempt. The connect step runs only when the
                // adapter state reads "ON" and the permission check passes; if the check fails,
                // nothing more happens here.
                ituranManager = new BleClient(activity);
                if (ituranManager.getState().equals("ON")) {
                    if (AppUtil.checkBluetoothPermission(activity, ituranManager)) {
                        connectIturan();
                    }
                } else {
                    ((PostRentPresenter) presenter).sendLog(1, "Bluetooth_Connect", activity.user, "Bluetooth off");
                    // Bluetooth is off: the failure is logged and the driver chooses to turn it
                    // on, continue without it, or go back.
                    showBluetoothOffDialog(pendingLocation);
                }
            }
        } else {
            ((PostRentPresenter) presenter).endRent(pendingLocation, currentLocation);
        }
    }

    //handle the interface methods per BleCommand sent
    public void handleBleCommand(BleCommands command) {
        // Advances the close sequence one step per accepted command. Current status leads to the
        // server parking check. A positive parking check leads to the key tag check, then vehicle
        // block, door lock and CAN bus read. After the CAN bus read, closeBleAgreement sends km,
        // fuel and both coordinates. With couponUsed true and voucherCode "V1", the two voucher
        // arguments are "" and "V1"; otherwise they are "V1" and "".
        if (command.equals(BleCommands.GET_CURRENT_STATUS)) {
            ((PostRentPresenter) presenter).checkParking(
                    DriverSetting.loadInstance(activity).getCarBookingId(), carLat, carLong,
                    "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                    "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude);
        } else if (command.equals(BleCommands.POSITIVE_CHECK_PARKING)) {
            // A positive parking result starts the car-side commands with the key tag check.
            sendCommand(BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE);
        } else if (command.equals(BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE)) {
            sendCommand(BleCommands.BLOCK_VEHICLE);
        } else if (command.equals(BleCommands.BLOCK_VEHICLE)) {
            sendCommand(BleCommands.LOCK_DOORS);
        } else if (command.equals(BleCommands.LOCK_DOORS)) {
            sendCommand(BleCommands.GET_CANBUS_DATA);
        } else if (command.equals(BleCommands.GET_CANBUS_DATA)) {
            ((PostRentPresenter) presenter).closeBleAgreement(activity.user.getAuthToken(),
                    DriverSetting.getOrCreateInstance().getCarBookingId(),
                    km, fuel, carLat, carLong, "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                    "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude, couponUsed ? "" : voucherCode,
                    couponUsed ? voucherCode : "");
        }
    }

    /**
     * Wires the accept and decline buttons of the cash-voucher layout. Accept opens the voucher
     * picker with the same list; decline goes straight to payment with no voucher.
     */
    public void bindVoucherButtons(View rootView, final List<Voucher> vouchers) {
        rootView.findViewById(R.id.receipt_voucher_ok_btn).setOnClickListener
                (v -> onVoucherConfirmed(vouchers, v));

        rootView.findViewById(R.id.receipt_voucher_decline_btn).setOnClickListener
                (v -> onVoucherDeclined(v));
    }

    /**
     * Called from onViewCreated. The presenter is created before the buttons are wired because
     * their handlers call it, and the parent listener is attached before any payment step needs
     * it.
     */
    public void setupView() {
        presenter = new PostRentPresenter(this);

        attachParentListener();
        initCarViews();
        bindGroupButtons();
    }

    /**
     * Sets buttons click callbacks
     */
    public void bindGroupButtons() {
        // One listener serves every view the group references and branches on the clicked view id.
        Group group = (Group) rootView.findViewById(R.id.group_btn);

        for (int id : group.getReferencedIds()) {
            rootView.findViewById(id).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.constraintLayout_btn_close:
                                    // Shows progress, then closes with forceQuit true. The
                                    // progress is later hidden by steps such as showPaymentDialog
                                    // or showErrorMessage.
                                    showProgress(activity);
                                    closeAgreement(activity.user.getAuthToken(), activity.user.getDriverToken(), true, DriverSetting.getOrCreateInstance().getCarBookingId());
                                    break;
                                case R.id.imgb_report:
                                case R.id.tv_report_title:
                                    // Report opens customer service, then logs an analytics event
                                    // only when a car is stored. The parking type is "share-hour"
                                    // for station types one or three, otherwise "tlv" or "share"
                                    // by the flag.
                                    AppUtil.callCustomerService(activity);
                                    if (DriverSetting.getOrCreateInstance().getCar() != null) {
                                        AnalyticsEvents.logIssueReport(activity, DriverSetting.getOrCreateInstance().getCar().getParkingStationName(),
                                                DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" : isTlv ? "tlv" : "share",
                                                "נעל", MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
                                    }
                                    break;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is checked on every resume, but acted on only when the Bluetooth-off dialog
        // set waitingForBluetooth. The flag is cleared at once, so the check happens a single
        // time.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (waitingForBluetooth) {
            waitingForBluetooth = false;
            // A missing adapter counts the same as a disabled one: the driver is told and sent
            // back to driving.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                showToast(activity.getString(R.string.error_dialog_no_bluetooth));
                if (rentListener != null) {
                    rentListener.goToDriving();
                }
            } else {
                // Bluetooth is now on, so the Bluetooth path is tried again. The kept value goes
                // as the second argument when a coupon is used, and as the first otherwise.
                skipBluetooth = false;
                showPaymentDialog(couponUsed ? "" : pendingLocation, couponUsed ? pendingLocation : "");
            }
        }
    }

    /**
     * Opens the voucher picker with the list bound in bindVoucherButtons.
     */
    public void onVoucherConfirmed(List<Voucher> vouchers, View view) {
        openVouchersScreen(vouchers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a Bluetooth rent with a created client is paused and released here.
        if (isBluetoothRent && ituranManager != null) {
            ituranManager.pause();
            ituranManager.release(activity);
        }
    }

    /**
     * Declining the cash voucher pays with no voucher ids.
     */
    public void onVoucherDeclined(View view) {
        showPaymentDialog("", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The client is stopped whenever the fragment stops during a Bluetooth rent with a created
        // client.
        if (isBluetoothRent && ituranManager != null) {
            ituranManager.stop();
        }
    }

    public void onCouponDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Button 3 applies the stored voucher as the second id and marks it as a coupon. For any
        // button, the payment dialog runs first, and button 2 then calls dismiss on the dialog it
        // created.
        couponUsed = which == 3;
        showPaymentDialog("", (which == 3) ? voucherCode : "");

        if (which == 2) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupView();
    }

    public void attachParentListener() {
        // A null parent casts to null without error, leaving rentListener null. A parent of
        // another type throws; the exception is logged and rentListener keeps its previous value.
        Fragment parentFrag = getParentFragment();
        try {
            rentListener = (PopupManager) parentFrag;
        } catch (ClassCastException e) {
            //the parent fragment doesn't implement the callback
            logDebug(getClass().getName() + ", onAttachToParentFragment: " + e.getMessage());
        }
    }

    public void handleParkingFailure(String error) {
        // Splits the error at the colon: "2:No GPS" gives code "2" and text "No GPS". With no
        // colon, the whole string serves as both code and text.
        String errorCode = error.split(":")[0];
        if (error.contains(":"))
            error = error.split(":")[1];

        logDebug("onCheckParkingFailure. close ituran. error:" + error);
        ((PostRentPresenter) presenter).sendLog(1, "Ituran_Check_Parking", activity.user, "Check parking has error: " + error);

        // Code "2" lets the driver override. The loader pauses and a dialog asks for confirmation.
        // Button 2 abandons to driving; any other button continues the Bluetooth sequence at
        // POSITIVE_CHECK_PARKING and restarts the loader.
        if (errorCode.equals("2")) {

            if (dialogFragment != null) {
                dialogFragment.stopLoader();
            }
            AlertDialog alertDialog = activity.showThreeButtonDialog(MyApp.appSettings.getConfig().getSetting("gps_disruptions_text") + "\n\n",
                    null,
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.decline), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 2) {

                                if (dialogFragment != null) {
                                    dialogFragment.dismiss();
                                }
                                if (rentListener != null) {
                                    rentListener.goToDriving();
                                }
                            } else {
                                dispatchBleCommand(EndRentFragment.this, BleCommands.POSITIVE_CHECK_PARKING);
                                if (dialogFragment != null) {
                                    dialogFragment.playLoader();
                                }
                            }
                        }
                    });

            // The negative button gets a 300-pixel margin on the left or the right side, depending
            // on what LocaleUtil reports.
            if (alertDialog != null) {
                View dialogBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogBtn.getLayoutParams();
                if (LocaleUtil.isLtrLanguageWithDefault(activity, "he")) {
                    params.leftMargin = 300;
                } else {
                    params.rightMargin = 300;
                }
                dialogBtn.setLayoutParams(params);
            }
        } else {
            // Any other code ends the attempt. After the error dialog, the loading dialog closes
            // and the driver returns to driving.
            showErrorDialog(error, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    if (rentListener != null) {
                        rentListener.goToDriving();
                    }

                }
            });
        }
    }

    /**
     * Logs the successful parking check and continues the chain at POSITIVE_CHECK_PARKING, so the
     * key tag check is sent next.
     */
    public void onParkingDataReceived() {
        ((PostRentPresenter) presenter).sendLog(0, "Ituran_Check_Parking", activity.user, "Parking data received");
        handleBleCommand(BleCommands.POSITIVE_CHECK_PARKING);
    }

    public void onCloseAgreementError(CloseAgreementResponse response) {
        String errorMsg = response.getErrorDescription();
        // The loading dialog is dismissed only while the activity is not finishing.
        if (dialogFragment != null && !activity.isFinishing()) {
            dialogFragment.dismissAllowingStateLoss();
        }
        logDebug("onCloseAgreementError: " + errorMsg);

        // Analytics take the station name or "car null", and a parking type whose "tlv" choice
        // here reads the fragment arguments rather than the field. They also take the connection
        // type, whether a voucher code is set, and the error text.
        AnalyticsEvents.logTelematicsEvent(activity, "finish_rent_failed", DriverSetting.getOrCreateInstance().getCar() != null
                        ? DriverSetting.getOrCreateInstance().getCar().getParkingStationName() : "car null",
                DriverSetting.getOrCreateInstance().getCar() != null
                        && DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" :
                        (getArguments() != null && getArguments().getBoolean("isTlv")) ? "tlv" : "share",
                isBluetoothRent ? "BT" : "סלולר",
                TextHelper.isNotBlank(voucherCode), MainActivity.showOnlyPrivateLabels, errorMsg,
                activity.user != null ? activity.user.getCrmGuid() : "user null");

        Context ctx = activity;
        // The button label falls back to "OK" when the activity is null. Tapping it closes both
        // dialogs and returns to driving.
        showErrorDialog(errorMsg,ctx != null ?
                ctx.getString(R.string.rent7_bottom_layer_next_btn):"OK"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (dialogFragment != null && !activity.isFinishing()) {
                            dialogFragment.dismiss();
                        }
                        if (rentListener != null) {
                            rentListener.goToDriving();
                        }

                    }
                });
    }

    public void onCloseAgreementSuccess() {
        logDebug("onCloseAgreementSuccess");

        AnalyticsEvents.logTelematicsEvent(activity, "finish_rent_success", DriverSetting.getOrCreateInstance().getCar() != null
                        ? DriverSetting.getOrCreateInstance().getCar().getParkingStationName() : "car null",
                DriverSetting.getOrCreateInstance().getCar() != null
                        && DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" :
                        (getArguments() != null && getArguments().getBoolean("isTlv")) ? "tlv" : "share",
                isBluetoothRent ? "BT" : "סלולר", TextHelper.isNotBlank(voucherCode),
                MainActivity.showOnlyPrivateLabels, null, activity.user != null ? activity.user.getCrmGuid() : "user null");

        // The cash-voucher layout exists only after handleVouchers inflated it, hence the null
        // check.
        if (rootView.findViewById(R.id.layout_cash_voucher) != null) {
            rootView.findViewById(R.id.layout_cash_voucher).setVisibility(View.GONE);
        }

        if (rentListener != null) {
            // The receipt is shown first, then the rent widget service stops and the dialogs
            // close. The catch covers a dismissal that fails with IllegalStateException.
            rentListener.goToReceipt();
        }
        activity.stopService(new Intent(activity, RentWidgetService.class));
        try {
            logDebug("onCloseAgreementSuccess. dialog: " + dialogFragment);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (IllegalStateException e) {
            e.getStackTrace();
        }
    }

    public void onCloseAgreementSuccessWithError(int errorCode, String errorMsg) {
        logDebug("onCloseAgreementSuccessWithError error= " + errorCode + " msg= " + errorMsg);

        AnalyticsEvents.logTelematicsEvent(activity, "finish_rent_failed", DriverSetting.getOrCreateInstance().getCar() != null
                        ? DriverSetting.getOrCreateInstance().getCar().getParkingStationName() : "car null",
                DriverSetting.getOrCreateInstance().getCar() != null
                        && DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ? "share-hour" :
                        (getArguments() != null && getArguments().getBoolean("isTlv")) ? "tlv" : "share",
                isBluetoothRent ? "BT" : "סלולר", TextHelper.isNotBlank(voucherCode),
                MainActivity.showOnlyPrivateLabels, errorMsg, activity.user != null ? activity.user.getCrmGuid() : "user null");

        // Logs the same failure event, then shows the message through showRentFailure.
        String msg = errorMsg;
        showRentFailure(msg);
    }

    public void showErrorMessage(String errorMessage) {
        // Progress is hidden first, so only the error dialog remains.
        dismissProgressDialog();
        showErrorDialog(errorMessage, null, null);
    }

    public void showPaymentReceipt(FetchPaymentResponse.Res.Payment payment) {
        dismissProgressDialog();

        try {
            // The amount is parsed twice: as a double for rentPrice, which the coupon comparison
            // in onActivityResult uses, and as a float for display with two decimals in the
            // default locale. For example, "45.5" shows as 45.50 in an English locale. A parse
            // failure shows an error message instead.
            rentPrice = Double.parseDouble(payment.getAmount());
            ((TextView) rootView.findViewById(R.id.receipt_price_tv)).setText(String.format(Locale.getDefault(),
                    "%.2f", Float.parseFloat(payment.getAmount())));

        } catch (Exception e) {
            showErrorMessage("מצטערים, לא הצלחנו לקבל את פרטי השובר");
            e.getStackTrace();
        }
    }

    /**
     * Called when receiving failure for vouchers request;
     * ends the rent
     */
    public void onVouchersFailure(String error) {
        ((PostRentPresenter) presenter).sendLog(1, "VOUCHERS_FAILURE", activity.user, "AgreementId: " + DriverSetting.getOrCreateInstance().getCarBookingId() + ", error: " + error);

        // Without vouchers, the rent ends directly with empty values, skipping showPaymentDialog
        // and its loading dialog.
        endRentFlow("", "");
    }

    /**
     * Called on receiving vouchers list; handles all cases:
     * - shows/hides vouchers
     * - mandatory vouchers - end rent with them selected
     * - payment dialog with all/1 available vouchers
     * - call endRentFlow
     */
    public void handleVouchers(List<Voucher> vouchers) {
        // Keeps vouchers valid for the car's parking station type, plus every value voucher. The
        // filter reads the stored car, so a car must be set.
        List<Voucher> allVouchers = new ArrayList<>();
        boolean mandatory = false;
        if (vouchers != null) {
            for (Voucher voucher : vouchers) {
                if (voucher.getParkingTypes().contains(DriverSetting.loadInstance(activity).getCar()
                        .getParkingStationType())
                        || voucher.isValueVoucher()) {
                    allVouchers.add(voucher);
                    // Each mandatory voucher overwrites voucherCode, so the last one in the list
                    // is used.
                    if (voucher.isMandatoryRedeem()) {
                        mandatory = true;

                        //set the last mandatory voucher as the default one
                        voucherCode = voucher.getId();
                    }

                }
            }
        }


        logDebug("are vouchers allowed:" + DriverSetting.loadInstance(activity).isExtended());
        // With no usable voucher, or when isExtended is false, payment goes on with whatever
        // voucherCode holds, placed by couponUsed.
        if (allVouchers.isEmpty() || !DriverSetting.getOrCreateInstance().isExtended()) {
            showPaymentDialog(couponUsed ? "" : voucherCode, (couponUsed ? voucherCode : ""));
            return;
        }

        // A mandatory voucher is applied without asking the driver.
        if (mandatory) {
            showPaymentDialog(couponUsed ? "" : voucherCode, (couponUsed ? voucherCode : ""));
        } else {
            dismissProgressDialog();
            // With no mandatory voucher, every kept voucher is non-mandatory, so the first one
            // matches. The main layout is hidden, the cash-voucher layout is inflated into the
            // container, and the receipt is fetched before the buttons are wired.
            for (Voucher voucher : allVouchers) {
                if (voucher.isValueVoucher() || !voucher.isMandatoryRedeem()) {

                    //hide the main layout
                    rootView.findViewById(R.id.layout).setVisibility(View.GONE);

                    //inflate the layout which displays the cash vouchers
                    rootView = getLayoutInflater().inflate(R.layout.fragment_post_rent_cash_voucher, containerView, true);

                    //show the progress dialog
                    showProgress(activity);

                    ((PostRentPresenter) presenter).fetchPayment(
                            activity.user.getAuthToken(),
                            DriverSetting.loadInstance(activity).getCarBookingId());

                    // Buttons are looked up in the reassigned rootView, which is the container
                    // because inflating with attachToRoot true returns the parent.
                    bindVoucherButtons(rootView, allVouchers);

                    return;
                }
            }
            showPaymentDialog("", "");
        }
    }

    /**
     * Wraps a plain error text in a response so it follows the same error path as a server reply.
     */
    public void onCloseAgreementFailed(String error) {
        CloseAgreementResponse response = new CloseAgreementResponse();
        response.setErrorDescription(error);
        onCloseAgreementError(response);
    }

    public void onNfcCheckResult(String error) {
        // Codes here are a command's getCode() value plus 1000, as a decimal string, matching what
        // sendBleResult reports.
        if (error.equals(1000 + BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE.getCode() + "")) {
            if (error.equals(BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE.getCode() + "")) {
                onCloseAgreementFailed(activity.getString(R.string.error_dialog_check_nfc));
            } else {
                sendCommand(BleCommands.BLOCK_VEHICLE);
            }
        } else if (error.equals(1000 + BleCommands.BLOCK_VEHICLE.getCode() + "")) {
            // Each reported code moves to the next command, in the same order that
            // handleBleCommand uses.
            sendCommand(BleCommands.LOCK_DOORS);
        } else if (error.equals(1000 + BleCommands.LOCK_DOORS.getCode() + "")) {
            sendCommand(BleCommands.GET_CANBUS_DATA);
        }
    }



    /**
     * When connection details cannot be fetched, the server parking check still runs with the
     * coordinates held so far, which may still be null.
     */
    public void onIturanFailure(String errorMsg) {
        logDebug("onIturanFailure. " + errorMsg);
        ((PostRentPresenter) presenter).checkParking(DriverSetting.getOrCreateInstance().getCarBookingId(),
                carLat, carLong, "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude);
    }

    public void onIturanSuccess(String macAddress, String userCode, int userCodeType) {
        logDebug("onIturanSuccess");
        ituranManager.connect(macAddress, userCode, activity.user.getAuthToken(), userCodeType, new BleCallback() {
            @Override
            public void onResult(BleResult result) {
                logInfo(EndRentFragment.this, "onIturanConnectSuccess. error: " + result.code);
                // Codes 0, 1005 and 2000 count as connected, and only 0 is logged at level 0. For
                // example, 1005 logs level 1 and still sends GET_CURRENT_STATUS.
                if (result.code == 0 || result.code == 1005 || result.code == 2000) {
                    ((PostRentPresenter) presenter).sendLog(result.code == 0 ? 0 : 1, "Ituran_Connect", activity.user, "error code: " + result.code);
                    sendCommand(BleCommands.GET_CURRENT_STATUS);
                } else {
                    ((PostRentPresenter) presenter).sendLog(1, "Ituran_Connect", activity.user, "error code: " + result.code);
                    // Any other code switches to the skip path. Missing coordinates are filled
                    // from the stored car before the parking check.
                    skipBluetooth = true;
                    if (getLatitude(EndRentFragment.this) == null)
                        setCarLat(EndRentFragment.this, DriverSetting.getOrCreateInstance().getCar().getCarLocationLatitude());
                    if (getLongitude(EndRentFragment.this) == null)
                        setCarLong(EndRentFragment.this, DriverSetting.getOrCreateInstance().getCar().getCarLocationLongitude());
                    ((PostRentPresenter) presenter).checkParking(DriverSetting.getOrCreateInstance().getCarBookingId(),
                            getLatitude(EndRentFragment.this), getLongitude(EndRentFragment.this), "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                            "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude);
                }
            }
        });
    }

    //sends "custom error" to server (1000+value)
    public void sendBleResult(String result) {
        ((PostRentPresenter) presenter).sendBleError(activity.user.getAuthToken(), DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false), result);
    }

    /**
     * In skip mode, nothing is sent to the car. GET_CANBUS_DATA closes the agreement with the
     * readings held so far. Every other command is reported as 1000 plus its code and does not
     * advance the chain here.
     */
    public void sendCommand(final BleCommands command) {
        if (skipBluetooth) {
            if (command.name().equals(BleCommands.GET_CANBUS_DATA.name())) {
                ((PostRentPresenter) presenter).closeBleAgreement(activity.user.getAuthToken(),
                        DriverSetting.getOrCreateInstance().getCarBookingId(),
                        km, fuel, carLat, carLong, "" + DriverSetting.getOrCreateInstance().pickupLocation.latitude,
                        "" + DriverSetting.getOrCreateInstance().pickupLocation.longitude, couponUsed ? "" : voucherCode,
                        couponUsed ? voucherCode : "");
            } else
                sendBleResult(1000 + command.getCode() + "");
            return;
        }

        // The callback advances the chain on code 0. For GET_CURRENT_STATUS and GET_CANBUS_DATA it
        // advances on any code, so the status and CAN bus reads never stop the sequence.
        ituranManager.sendCommand(command, new BleCallback() {

            @Override
            public void onResult(BleResult result) {
                super.onResult(result);
                String message = "error: " + result.code;
                if (result.code == 0 || command.name().equals(BleCommands.GET_CURRENT_STATUS.name())
                        || command.name().equals(BleCommands.GET_CANBUS_DATA.name())) {

                    if (command.name().equals(BleCommands.GET_CURRENT_STATUS.name())
                            && result.data != null) {
                        try {
                            // The status reply is JSON with "lat" and "long". A parse error skips
                            // the remaining assignments and the log detail, but the chain still
                            // advances.
                            setCarLat(EndRentFragment.this, new JSONObject(result.data).getString("lat"));
                            setCarLong(EndRentFragment.this, new JSONObject(result.data).getString("long"));
                            message = message + ", " +
                                    "car lat:" + getLatitude(EndRentFragment.this) + ", car long:" + getLongitude(EndRentFragment.this);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }

                    } else if (command.name().equals(BleCommands.GET_CANBUS_DATA.name())
                            && result.data != null) {
                        try {
                            // The CAN bus reply gives "fuellvl" and "odokm". With null data, km
                            // and fuel keep their earlier values, which may be null at closing.
                            setFuel(EndRentFragment.this, new JSONObject(result.data).getString("fuellvl"));
                            setOdometerKm(EndRentFragment.this, new JSONObject(result.data).getString("odokm"));
                            message = message + ", km:" + getKm(EndRentFragment.this) + ", " +
                                    "fuel:" + getFuelLevel(EndRentFragment.this);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                    } else if (command.name().equals(BleCommands.CHECK_KEYHOLDER_TAG_PRESENCE.name())) {
                        // A key tag result other than "1" stops the chain with an alert that
                        // returns to driving, and the final log is skipped. Null data is let
                        // through.
                        if (result.data != null && !result.data.equals("1")) {
                            ((PostRentPresenter) presenter).sendLog(1, "Ituran_" + command.name().toLowerCase(Locale.ROOT),
                                    activity.user, "Data=0, keys are not in its place");
                            showAlert(EndRentFragment.this, activity.getString(R.string.error_dialog_check_nfc), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (dialogFragment != null) {
                                        dialogFragment.dismiss();
                                    }

                                    if (rentListener != null)
                                        rentListener.goToDriving();

                                }
                            });
                            return;
                        }
                        message = message + ", Data=1";
                    }
                    // An accepted result hands the command to handleBleCommand, which sends the
                    // next one.
                    dispatchBleCommand(EndRentFragment.this, command);
                } else {
                    // A failed command is reported as 1000 plus its getCode() value, and the chain is
                    // not advanced here. For example, getCode() of 7 is sent as "1007".
                    sendBleResult(1000 + command.getCode() + "");
                }
                ((PostRentPresenter) presenter).sendLog(result.code == 0 ? 0 : 1, "Ituran_" + command.name().toLowerCase(Locale.ROOT), activity.user, message);
                logDebug("onIturanSendCommandSuccess: error:" + result.code + ":" + command.name() + ":" + message);
            }
        });
    }

    /**
     * Forwards to the instance's error dialog.
     */
    protected static void showAlert(EndRentFragment endRentFragment, String message, String positiveButtonName, DialogInterface.OnClickListener clickListener) {
        endRentFragment.showErrorDialog(message, positiveButtonName, clickListener);
    }

    protected static void dispatchBleCommand(EndRentFragment endRentFragment, BleCommands command) {
        endRentFragment.handleBleCommand(command);
    }

    /**
     * Shows the error of an agreement that was closed with an error
     */
    public void showRentFailure(String error) {
        // Hides the cash-voucher layout if it was inflated. The dialog itself is dismissed only
        // while the fragment manager has not saved state; the loading dialog then closes and the
        // driver returns to driving.
        if (rootView.findViewById(R.id.layout_cash_voucher) != null) {
            rootView.findViewById(R.id.layout_cash_voucher).setVisibility(View.GONE);
        }
        showErrorDialog(error, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!activity.getSupportFragmentManager().isStateSaved()) dialogInterface.dismiss();

                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                if (rentListener != null) {
                    rentListener.goToDriving();
                }

            }
        });
    }

    public void showBluetoothOffDialog(final String currentLocation) {
        // The loading dialog is closed before the choice dialog opens.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        activity.showThreeButtonDialog(activity.getString(R.string.error_dialog_no_bluetooth),
                activity.getString(R.string.turn_on), activity.getString(R.string.continue_without),
                activity.getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Button 4 waits for Bluetooth and keeps the location so that onResume can
                        // resume. Button 3 skips BLE, so the payment step re-enters endRentFlow
                        // through the server parking check. Button 2 returns to driving.
                        if (i == 4) {
                            waitingForBluetooth = true;
                            AppUtil.turnOnBluetooth(activity, getIturanClient(EndRentFragment.this));
                            pendingLocation = currentLocation;
                        } else if (i == 3) {
                            skipBluetooth = true;
                            // With couponUsed true and value "L", the payment step gets "" and
                            // "L"; otherwise it gets "L" and "".
                            showPaymentStep(EndRentFragment.this, isVoucherApplied(EndRentFragment.this) ? "" : currentLocation, (isVoucherApplied(EndRentFragment.this)) ? currentLocation : "");
                        } else if (i == 2) {
                            if (rentListener != null) {
                                rentListener.goToDriving();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the current client for AppUtil.turnOnBluetooth, which the dialog callback uses.
     */
    protected static BleClient getIturanClient(EndRentFragment endRentFragment) {
        return endRentFragment.ituranManager;
    }

    public void openVouchersScreen(List<Voucher> vouchers) {
        // Starts the picker in choose mode with request code 1002, which onActivityResult matches.
        // The list is cast to Serializable, and the parking station type needs a stored car.
        Intent intent = new Intent(activity, VouchersActivity.class);

        //will both display the vouchers list and return the selected voucher back
        intent.putExtra("vouchers", (Serializable) vouchers);
        intent.putExtra("choose voucher mode", true);

        //boolean to remove the "cash" vouchers from the list or not
        intent.putExtra("remove cash vouchers", false);

        intent.putExtra("parking station type", DriverSetting.loadInstance(activity).getCar().getParkingStationType());

        intent.putExtra("user object", activity.user);

        // The result returns to onActivityResult with request code 1002.
        startActivityForResult(intent, 1002);
    }

    protected static void showPaymentStep(EndRentFragment endRentFragment, String voucher, String otherVoucher) {
        endRentFragment.showPaymentDialog(voucher, otherVoucher);
    }

    /**
     * Shows the closing dialog and ends the rent
     */
    public void showPaymentDialog(String voucherId, final String otherVoucherId) {
        // Progress is hidden first and a null first id becomes "". The method stops with no dialog
        // and no end-rent call when the parent listener or the activity is missing.
        dismissProgressDialog();
        if (voucherId == null) {
            voucherId = "";
        }
        if (rentListener == null || activity == null) {
            return;
        }

        ((ConstraintLayout) rootView.findViewById(R.id.layout)).removeAllViews();

        try {
            // The loading dialog reports to the parent listener. If showing it throws
            // IllegalStateException, a toast is shown instead and the flow still continues.
            dialogFragment = EndRentLoadingDialog.newInstance();
            dialogFragment.setCallback(rentListener);
            dialogFragment.show(activity.getSupportFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.getStackTrace();
            Toast.makeText(activity, "סוגרים את החוזה", Toast.LENGTH_LONG).show();
        }

        // Both ids go to endRentFlow, which passes them to the non-Bluetooth end-rent call or,
        // when Bluetooth is off, hands the first one to the Bluetooth-off dialog.
        endRentFlow(voucherId, otherVoucherId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the voucher picker's result is handled. A value voucher sets couponUsed and goes as
        // the second id; if its value exceeds rentPrice, for example 60 against 45.5, a confirm
        // dialog routes through onCouponDialogClick. Any other voucher goes as the first id, and
        // no selection pays with no voucher.
        if (requestCode == 1002) {
            Voucher selectedVoucher = null;
            if (data != null) {
                selectedVoucher = (Voucher) data.getSerializableExtra("voucher");
            }

            if (selectedVoucher != null) {
                voucherCode = selectedVoucher.getId();
                if (selectedVoucher.isValueVoucher()) {
                    couponUsed = true;
                    if (selectedVoucher.getValue() > rentPrice) {
                        activity.showThreeButtonDialog(
                                activity.getString(R.string.receipt_voucher_coupon_higher_than_rent_message),
                                null,
                                activity.getString(R.string.continue_),
                                activity.getString(R.string.cancel),
                                (dialog, which) -> onCouponDialogClick(dialog, which));

                    } else {
                        showPaymentDialog("", voucherCode);

                    }
                } else {
                    showPaymentDialog(voucherCode, "");
                }
            } else {
                showPaymentDialog("", "");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept for the later cash-voucher inflation. The main layout is inflated
        // without attaching, because the fragment's view is returned to the framework.
        containerView = container;
        rootView = inflater.inflate(R.layout.fragment_close_doors, container, false);
        return rootView;
    }


    /**
     * These static accessors read or write the fields of the given instance; each setter returns
     * the value it stored.
     */
    static String getKm(EndRentFragment endRentFragment) {
        return endRentFragment.km;
    }

    static String setOdometerKm(EndRentFragment endRentFragment, String kmOdo) {
        endRentFragment.km = kmOdo;
        return kmOdo;
    }

    protected static void logInfo(EndRentFragment endRentFragment, String message) {
        endRentFragment.logDebug(message);
    }

    /**
     * Latitude as set by the status reply or the stored-car fallback; null before either.
     */
    static String getLatitude(EndRentFragment endRentFragment) {
        return endRentFragment.carLat;
    }

    static String setCarLat(EndRentFragment endRentFragment, String value) {
        endRentFragment.carLat = value;
        return value;
    }

    /**
     * Longitude, held under the same rules as the latitude.
     */
    static String getLongitude(EndRentFragment endRentFragment) {
        return endRentFragment.carLong;
    }

    static String setCarLong(EndRentFragment endRentFragment, String value) {
        endRentFragment.carLong = value;
        return value;
    }

    /**
     * Fuel level from the CAN bus reply; null until that reply is parsed.
     */
    static String getFuelLevel(EndRentFragment endRentFragment) {
        return endRentFragment.fuel;
    }

    static String setFuel(EndRentFragment endRentFragment, String value) {
        endRentFragment.fuel = value;
        return value;
    }

    /**
     * Returns couponUsed, which decides the argument position of a voucher or a kept value.
     */
    static boolean isVoucherApplied(EndRentFragment endRentFragment) {
        return endRentFragment.couponUsed;
    }


}
