/*
 * Runs the booked-car panel: it shows where a reserved car is parked and counts down the remaining
 * booking time, then either cancels the booking or starts the rental. onCreateView inflates the
 * layout and onViewCreated calls initViews, which reads the fragment arguments, creates the
 * RentalPresenter, wires every button and starts the countdown, the widget pin request and the
 * widget service. Button taps turn into presenter requests. The public on... handler methods close
 * progress dialogs, show errors, or hand control to the parent PopupManager through finishRental
 * or goToDriving. State shared across these steps lives in the DriverSetting singleton, the "top
 * message" and "shared prefs" preference files, and the panelOpen flag.
 */
package app.ralnolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.poovam.pinedittextfield.PinField;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.receivers.RentClockAppWidgetReceiver;
import com.priberia.buzz_car.services.RentWidgetService;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import app.pricelist.BaseFragment;

import app.dialogs.PopupDialog;

import app.ui.popup.PopupManager;

import app.rental.RentalPresenter;

import app.fuel.FuelFragment;

import app.util2.AnalyticsEvents;
import app.util2.AnimationUtil;
import app.util2.AppUtil;
import app.util2.IconResolver;
import app.util2.TextHelper;

import otp.OtpDialog;
import otp.OtpListener;
import otp.RenewTokenDialog;

import notification.NotificationScheduler;

import sms.PhoneHintHelper;

import app.timer.CountdownListener;
import app.timer.CountdownTimer;

import java.text.DecimalFormat;
import java.util.Locale;

public class BookedCarFragment extends BaseFragment implements CountdownListener {

    /**
     * Parent fragment cast by attachParentListener and cleared in onDestroy; every use in this
     * class checks it for null first.
     */
    public PopupManager parentListener;
    public ConstraintLayout popupLayout;
    /**
     * Child of popupLayout whose constraints are swapped between openConstraints and
     * closedConstraints by animatePanel.
     */
    public ConstraintLayout transitionRoot;
    /**
     * Fragment shown over the panel; animatePanel removes it when it reopens the panel.
     */
    public Fragment popupFragment;
    public String address;
    /**
     * True when the "parkingStationType" argument is 1; it selects the "tlv" analytics labels and
     * image, and changes when onTick ends the countdown.
     */
    public boolean tlvStation;
    /**
     * Read from the "isDalkan" argument; it picks which fuel-popup preference key and FuelFragment
     * mode showFuelPopup uses.
     */
    public boolean dalkan;
    /**
     * Created in initViews, stopped in onPause, onDestroy and when the booking ends, and restarted
     * in onResume; its ticks arrive in onTick.
     */
    public CountdownTimer countdownTimer;
    /**
     * Captured from the inflated layout in initViews, before any transition has changed it.
     */
    public final ConstraintSet openConstraints = new ConstraintSet();
    /**
     * Cloned from the fragment_pre_driving_open layout resource in initViews.
     */
    public final ConstraintSet closedConstraints = new ConstraintSet();
    /**
     * Says which constraint set animatePanel applies next: true means the next call applies
     * closedConstraints and sets this to false.
     */
    public boolean panelOpen = true;
    /**
     * Kept so onStartAgreementSuccess can stop the same service that startRentWidget started.
     */
    public Intent rentWidgetIntent;
    public Boolean falseFlag = Boolean.FALSE;
    /**
     * Built on the first showOtpDialog call and then reused, so the listener passed when it is
     * first created stays attached to it.
     */
    public RenewTokenDialog otpDialog;
    public boolean otpPending;
    /**
     * The "top message" preference file, holding the "booking time ends" and "car waiting at"
     * flags.
     */
    public SharedPreferences prefs;

    /**
     * Gives each view listed in the group_btn_bottom Group one shared click listener that
     * dispatches on the tapped view's id, so a view added to that group only needs a case here.
     */
    private void setupBottomButtons() {

        logDebug("handelGroupBtnBottom");

        setExtraTimeEnabled(true);

        Group groupBottomTab = popupLayout.findViewById(R.id.group_btn_bottom);

        // The Group holds only ids, so each referenced view is looked up in popupLayout before its
        // listener is set.
        int[] ids = groupBottomTab.getReferencedIds();
        for (int id : ids) {
            View menuItem = popupLayout.findViewById(id);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("onClickGroupBtnBottom");
                    AnimationUtil.fadeInFast(popupLayout.findViewById(v.getId()), activity);
                    switch (v.getId()) {
                        case R.id.img_gps:
                            if (parentListener != null) {
                                parentListener.openReservation();
                            }
                            break;
                        case R.id.img_nav:
                            if (parentListener != null) {
                                parentListener.openMainScreen();
                            }
                            break;
                        case R.id.tv_cancel:
                        case R.id.imgb_cancel:
                            // Once the driver is checked in, cancelling goes through the
                            // fine-warning dialog (onFineConfirm); before that, it goes through a
                            // plain yes/no confirmation (showStartRentDialog).
                            if (DriverSetting.getOrCreateInstance().isCheckedIn()) {
                                showFineWarning();
                            } else {
                                showStartRentDialog();
                            }
                            break;
                        case R.id.tv_track:
                        case R.id.imgb_navigation:
                            locateCar();
                            break;

                        case R.id.imgb_report:
                        case R.id.tv_report_title:
                            AppUtil.callCustomerService(activity);
                            if (DriverSetting.getOrCreateInstance().getCar() != null) {
                                // The station label is "share-hour" when the car's station type is
                                // one or three, otherwise "tlv" or "share" depending on
                                // tlvStation; locateCar uses the same rule.
                                AnalyticsEvents.logIssueReport(activity, DriverSetting.getOrCreateInstance().getCar().getParkingStationName(),
                                        DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree()?"share-hour":tlvStation?"tlv":"share",
                                        "התחל", MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Both every view in group_swap_view and the img_dismiss view toggle the panel between its
     * open and closed constraint sets.
     */
    private void setupSwapViewButtons() {

        logDebug("handelGroupSwapView");

        Group groupSwapView = popupLayout.findViewById(R.id.group_swap_view);

        int[] ids = groupSwapView.getReferencedIds();
        for (int id : ids) {
            View menuItem = popupLayout.findViewById(id);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("onClickGroupSwapView");
                    animatePanel();
                }
            });
        }

        popupLayout.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("onClickGroupSwapView");
                animatePanel();
            }
        });
    }

    /**
     * The image is set only when there is a car with a non-blank formatted id; otherwise the
     * layout's own image stays.
     */
    private void loadCarImage() {

        Cars car = DriverSetting.getOrCreateInstance().getCar();

        if (activity != null && car != null && TextHelper.isNotBlank(car.getFormattedCarId(false))) {
            Drawable imgDrawable = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(), tlvStation);
            ImageView carImg = popupLayout.findViewById(R.id.img_car);
            carImg.setImageDrawable(imgDrawable);
        }
    }

    /**
     * The timer is stored in the field so that onPause, onResume, onDestroy and the expiry path in
     * onTick can stop or restart this same instance.
     */
    private void startTimer() {
        countdownTimer = new CountdownTimer(1);
        countdownTimer.start();
        countdownTimer.setListener(this);
    }

    /**
     * Binds the start-rental button. When the config setting "allow_rent_otp" equals "1", the
     * rental is started through the OTP flow; otherwise startRental is called directly with the
     * user's stored OTP token.
     */
    public void setupSaveButton() {

        logDebug("handelBtn");

        // A one-element array lets the click listener replace the captured config, which a plain
        // local variable used inside an anonymous class cannot allow.
        final Config[] settings = new Config[1];
        settings[0] = MyApp.appSettings.getConfig();
        popupLayout.findViewById(R.id.constraintLayout_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("onClickBtn");
                AnimationUtil.fadeIn(popupLayout.findViewById(R.id.constraintLayout_btn_save), activity);
                // If the config was not loaded when the button was bound, it is fetched again on
                // each tap until one is found.
                if (settings[0] == null)
                    settings[0] = MyApp.appSettings.getConfig();
                showProgress(activity);
                if (settings[0] != null && settings[0].getSetting("allow_rent_otp").equals("1")) {
                    startOtpFlow();
                } else {
                    ((RentalPresenter) presenter).startRental(activity.user.getOtpUuidToken());
                }
            }
        });
    }

    /**
     * Used as the close-button handler of the fine-warning dialog; the view argument only matches
     * the lambda shape there.
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Fills the address, fuel, distance and model bubble from the DriverSetting car; nothing is
     * bound when there is no car.
     */
    private void bindParkingInfo() {

        Cars car = DriverSetting.getOrCreateInstance().getCar();

        if (car != null) {

            // When getArguments() returns a bundle, its "address" entry is shown instead of the car's own
            // address, even if that entry is null.
            if (TextHelper.isNotBlank(car.getParkingSpotAddress())) {
                ((TextView) popupLayout.findViewById(R.id.parking_address)).setText(getArguments() != null ? getArguments().getString("address") : car.getParkingSpotAddress());
            }

            TextView feulLeft = popupLayout.findViewById(R.id.parking_feul);

            // With a fuel value, the visible text and the content description both come from the
            // same concatWithSizes call, and the description gets " gas left" appended for screen
            // readers.
            if (TextHelper.isNotBlank(car.getFullPercent())) {
                feulLeft.setText(TextHelper.concatWithSizes(car.getFullPercent(), activity.getString(R.string.percent), 1, 2, false));
                feulLeft.setContentDescription(TextHelper.concatWithSizes(car.getFullPercent(), activity.getString(R.string.percent), 1, 2, false) + " gas left");
            } else {
                // Blank fuel shows 0 with the percent sign and sets no content description.
                feulLeft.setText(TextHelper.concatWithSizes("0", activity.getString(R.string.percent), 1, 2, false));
            }


            // The distance is truncated to whole meters before it is formatted.
            int fare = (int) DriverSetting.getOrCreateInstance().fare;
            String unit;
            String val = "";
            double distanceD = fare;
            // Distances of 1000 or more are shown in kilometers with at most one decimal, e.g.
            // 1530 becomes "1.5" with the kilometer unit; 999 stays "999" with the meter unit.
            if (distanceD >= 1000) {
                DecimalFormat df = new DecimalFormat("#.#");
                val = df.format(distanceD / 1000);
                unit = activity.getString(R.string.fragment_car_collection_dis_by_kilometer);
            } else {
                val = String.valueOf(fare);
                unit = activity.getString(R.string.fragment_car_collection_dis_by_meter);
            }

            ((TextView) popupLayout.findViewById(R.id.parking_distance)).setText(String.format("%s %s", val, unit));
            popupLayout.findViewById(R.id.parking_distance).setContentDescription(String.format("%s %s", val, unit) + " from you");


            TextView bubbleId = popupLayout.findViewById(R.id.car_bubble_id);
            TextView bubbleDesc = popupLayout.findViewById(R.id.car_bubble_desc);

            // The bubble is shown only when the model description, the formatted id and the
            // category are all non-null; otherwise it is hidden instead of showing partial text.
            if (car.getLocalizedModelDescription() != null && car.getFormattedCarId(true) != null && car.getLocalizedDigitalCarCategory() != null) {
                bubbleId.setText(String.format("%s %s", car.getLocalizedModelDescription(), car.getFormattedCarId(true)));
                bubbleDesc.setText(car.getLocalizedDigitalCarCategory());
            } else {
                popupLayout.findViewById(R.id.car_bubble).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the progress dialog and shows the OTP entry dialog. Submitting a code clears the pin
     * field and calls finishRental; asking for a resend calls checkRental with the registered
     * token and clears the field.
     */
    private void showOtpDialog(String phoneNo) {
        dismissProgressDialog();
        otpPending = false;
        final OtpListener listener = new OtpListener() {
            @Override
            public void onCodeSubmitted(String code, OtpDialog dialog) {
                showProgress(null);
                // if submitted, clear the fields
                PinField otpInput = (PinField) otpDialog.findViewById(R.id.otpInput);
                otpInput.setText("");
                // finishRental is skipped while otpPending is true, so no code is forwarded while
                // that flag is set.
                if (!otpPending) {
                    ((RentalPresenter) presenter).finishRental(code);
                }
            }

            @Override
            public void onResendRequested() {
                AnalyticsEvents.logOtpSent(activity, activity.user.isForeign(), "השכרה", activity.user.getCrmGuid());
                ((RentalPresenter) presenter).checkRental(MyApp.appSettings.registered);
                PinField otpInput = (PinField) otpDialog.findViewById(R.id.otpInput);
                otpInput.setText("");
            }
        };

        if (otpDialog == null)
            otpDialog = new RenewTokenDialog(activity, phoneNo, activity.user.getCrmGuid(), "השכרה", activity.user.isForeign(), listener);

        // Showing a dialog over a finishing activity is avoided here.
        if (!activity.isFinishing())
            otpDialog.show();

    }

    /**
     * Yes/no confirmation for cancelling a booking before check-in. Yes logs the cancel event,
     * asks the presenter to cancel the booking and shows progress until the unbooking handlers
     * run; No only dismisses.
     */
    private void showStartRentDialog() {
        new PopupDialog(activity,
                activity.getResources().getString(R.string.fragment_pre_driving_open_dialog_title),
                null,
                activity.getResources().getString(R.string.fragment_pre_driving_open_dialog_sub_title),
                activity.getResources().getString(R.string.yes),
                activity.getResources().getString(R.string.no),
                new PopupDialog.Listener() {
                    @Override
                    public void onPositive(PopupDialog popupDialog) {
                        popupDialog.dismiss();
                        // Analytics runs first, then cancelBooking, then the progress dialog.
                        AnalyticsEvents.logSaveCarCanceled(activity, DriverSetting.getOrCreateInstance().getCar().getParkingStationName(), (tlvStation ? "tlv" : "share"), MainActivity.showOnlyPrivateLabels,
                                DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree(), activity.user.getCrmGuid());
                        ((RentalPresenter) presenter).cancelBooking();
                        showProgress(getContext());
                    }

                    @Override
                    public void onNegative(PopupDialog popupDialog) {
                        popupDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts RentWidgetService in foreground mode 1 and records "do not show app widget timeout"
     * in "shared prefs". An IllegalStateException from starting the service is reported through
     * logRentalEvent instead of crashing.
     */
    private void startRentWidget() {
        logDebug("rentWidgetIntent. start");
        try {
            boolean timeOutHidden = prefs.getBoolean("do not show app widget timeout", false);
            rentWidgetIntent = new Intent(activity, RentWidgetService.class).putExtra(
                    RentWidgetService.MODE_EXTRA, 1);
            // The intent is built even when the service is not started, so onStartAgreementSuccess
            // still has an intent to pass to stopService.
            if (!timeOutHidden) {
                activity.startForegroundService(rentWidgetIntent);
                activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit().putBoolean("do not show app widget timeout", true).apply();
            }
        } catch (IllegalStateException ex) {
            ex.getStackTrace();
            ((RentalPresenter) presenter).logRentalEvent("startAppWidgetService", 1, ex.getMessage());
        }
    }

    /**
     * Toggles the panel between the two constraint sets with an overshooting bounds animation,
     * removing any overlay popup when it reopens.
     */
    private void animatePanel() {

        Transition transition = new ChangeBounds();
        // The arc background is kept out of the bounds change so it does not stretch during the
        // animation.
        transition.excludeChildren(popupLayout.findViewById(R.id.img_backgoung_popup_booking_car_arc), true);
        transition.setInterpolator(new OvershootInterpolator());
        // The duration falls back to 1000 ms when the fragment has no activity to read the
        // resource from.
        transition.setDuration(activity != null ? activity.getResources().getInteger(R.integer.cheange_bounds_duration) : 1000);

        // The small minute and second labels are hidden when switching to the closed set and shown
        // when switching back to the open set.
        popupLayout.findViewById(R.id.pre_driving_minutes).setVisibility(panelOpen ? View.GONE : View.VISIBLE);
        popupLayout.findViewById(R.id.pre_driving_seconds).setVisibility(panelOpen ? View.GONE : View.VISIBLE);

        if (panelOpen) {
            logDebug("close");
            TransitionManager.beginDelayedTransition(transitionRoot, transition);
            closedConstraints.applyTo(transitionRoot);
            panelOpen = false;
        } else {
            logDebug("open");
            // The overlay is removed with commitAllowingStateLoss so this still works if it runs
            // after the state has been saved.
            if (popupFragment != null) {
                getFragmentManager().beginTransaction().remove(popupFragment).commitAllowingStateLoss();
                popupFragment = null;
            }
            TransitionManager.beginDelayedTransition(transitionRoot, transition);
            openConstraints.applyTo(transitionRoot);
            panelOpen = true;
        }

        // After either transition the extra-time and GPS buttons are hidden again, because
        // applying a constraint set also restores view visibility.
        popupLayout.findViewById(R.id.imgb_extra_time).setVisibility(View.GONE);
        transitionRoot.findViewById(R.id.img_gps).setVisibility(View.GONE);
    }

    /**
     * Updates both the large and the mini timer from each tick and, once the time is up, ends the
     * booking and returns control to the parent.
     */
    @Override
    public void onTick(String id, long hours, long minutes, long seconds) {
        // While a progress dialog is up, the whole tick is skipped, including the expiry check, so
        // expiry is handled on the first tick after the dialog closes.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // The hour digits, their separator and the hour labels show only when at least one hour
        // remains.
        popupLayout.findViewById(R.id.tv_timer_dots1).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.tv_mini_timer_dots1).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.tv_timer_hours).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.tv_mini_timer_hours).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.pre_driving_hours_open).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);
        popupLayout.findViewById(R.id.pre_driving_hours).setVisibility(hours > 0 ? View.VISIBLE : View.GONE);

        if (hours != 0) {
            ((TextView) popupLayout.findViewById(R.id.tv_timer_hours)).setText(String.format(Locale.getDefault(), "%02d", hours));
        }
        ((TextView) popupLayout.findViewById(R.id.tv_timer_minutes)).setText(String.format(Locale.getDefault(), "%02d", minutes));
        ((TextView) popupLayout.findViewById(R.id.tv_timer_seconds)).setText(String.format(Locale.getDefault(), "%02d", seconds));

        if (hours != 0) {
            ((TextView) popupLayout.findViewById(R.id.tv_mini_timer_hours)).setText(String.format(Locale.getDefault(), "%02d", hours));
        }
        ((TextView) popupLayout.findViewById(R.id.tv_mini_timer_minutes)).setText(String.format(Locale.getDefault(), "%02d", minutes));
        ((TextView) popupLayout.findViewById(R.id.tv_mini_timer_seconds)).setText(String.format(Locale.getDefault(), "%02d", seconds));

        if (minutes < -99999999) {
            if (DriverSetting.getOrCreateInstance().canRetry()) {
                setExtraTimeEnabled(false);
            }

            if (prefs.getBoolean("booking time ends", true)) {
                showTopMessage(popupLayout, 0.0f, 0.14f, true, true, getString(R.string.fragment_pre_driving_top_message_reminder_text1), "", getString(R.string.fragment_pre_driving_top_message_reminder_text3), "", R.drawable.ic_clock_orange);
                prefs.edit().putBoolean("booking time ends", false).apply();
            }
        }

        // Example: with 0 hours, 15 minutes and 0 seconds, timeLeft is 900; a non-tlv booking ends
        // here, while a tlv booking returns and runs until timeLeft reaches 0 or less.
        if (hours <= 0) {
            long timeLeft = (minutes * 60 + seconds);
            if (timeLeft > 0 && (tlvStation || timeLeft != 900)) {
                return;
            }

            // Stopping first keeps later ticks from repeating the reset and the finishRental call.
            countdownTimer.stop();

            DriverSetting.getOrCreateInstance().resetPickupTime(activity);
            DriverSetting.getOrCreateInstance().resetAttempts(activity);
            // Re-arms the "booking time ends" flag so the next booking can show its reminder
            // message again.
            prefs.edit().putBoolean("booking time ends", true).apply();

            // The panel is put back to its open layout before the parent takes over, since
            // panelOpen is false after the first toggle.
            if (!panelOpen) {
                animatePanel();
            }
            if (parentListener != null) {
                parentListener.finishRental();
            }
        }
    }

    /**
     * Runs from onViewCreated. The order matters: constraints are cloned before any change, prefs
     * is set before the timer and widget steps read it, and the presenter exists before any button
     * can be tapped.
     */
    public void initViews() {

        logDebug("init");

        // Both constraint sets are applied to this root, so it must be found before cloning.
        transitionRoot = popupLayout.findViewById(R.id.layout);

        // Keep track of open state
        openConstraints.clone(transitionRoot);

        // Load the closed constraints
        closedConstraints.clone(activity, R.layout.fragment_pre_driving_open);

        // Without arguments the address is empty and both station flags are false.
        address = getArguments() != null ? getArguments().getString("address") : "";
        tlvStation = getArguments() != null && getArguments().getInt("parkingStationType") == 1;
        dalkan = getArguments() != null && getArguments().getBoolean("isDalkan");

        // Pickup time is recorded only the first time; later openings keep the stored value, so
        // the countdown continues instead of restarting.
        DriverSetting.getOrCreateInstance().setPickupTimeIfUnset(activity);

        prefs = activity.getSharedPreferences("top message", Context.MODE_PRIVATE);

        presenter = new RentalPresenter(this);
        attachParentListener();

        bindParkingInfo();
        setupSwapViewButtons();
        setupBottomButtons();

        startTimer();

        // The pin request runs before startRentWidget because it is skipped once "do not show app
        // widget timeout" is set, and startRentWidget sets that flag after starting the service.
        requestWidgetPin();
        startRentWidget();
        setupSaveButton();

        loadCarImage();

        transitionRoot.findViewById(R.id.img_gps).setVisibility(View.GONE);

        // A missing OTP token is restored from the "user object" intent extra that onRenewSuccess
        // stores.
        if (!TextHelper.isNotBlank(activity.user.getOtpUuidToken()) && activity.getIntent().getSerializableExtra("user object") != null) {
            activity.user.setOtpUuidToken(((User) activity.getIntent().getSerializableExtra("user object")).getOtpUuidToken());
        }

        // The first toggle is posted 500 ms later, so the panel starts in its inflated layout and
        // then animates into the other constraint set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePanel();
            }
        }, 500);
    }

    /**
     * Confirm handler of the fine-warning dialog: dismisses it, logs the cancel event with a
     * fallback station name when no car is stored, requests the cancellation and shows progress.
     */
    public void onFineConfirm(AlertDialog dialog, View v) {
        dialog.dismiss();
        Cars car = DriverSetting.loadInstance(activity).getCar();
        AnalyticsEvents.logSaveCarCanceled(activity, car != null ? car.getParkingStationName() : "car is null",
                (tlvStation ? "tlv" : "share"), MainActivity.showOnlyPrivateLabels,
                car != null && car.isParkingStationTypeOneOrThree(), activity.user.getCrmGuid());
        ((RentalPresenter) presenter).cancelBooking();
        showProgress(activity);
    }

    /**
     * Stops the countdown; onResume starts it again.
     */
    @Override
    public void onPause() {
        logDebug("onPause");
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    public void setExtraTimeEnabled(boolean enabled) {
        if (enabled) {
            transitionRoot.findViewById(R.id.imgb_extra_time).getBackground().setAlpha(100);
            transitionRoot.findViewById(R.id.imgb_extra_time).setEnabled(false);
        } else {
            transitionRoot.findViewById(R.id.imgb_extra_time).getBackground().setAlpha(255);
            transitionRoot.findViewById(R.id.imgb_extra_time).setEnabled(true);
        }
    }

    /**
     * Opens the car's stored location in any app that handles geo URIs, e.g. latitude 32.1 and
     * longitude 34.8 give "geo:0,0?q=32.1,34.8"; without such an app a toast is shown instead.
     */
    public void openMapNavigation() {
        try {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + DriverSetting.getOrCreateInstance().getCarLocation().latitude + "," + DriverSetting.getOrCreateInstance().getCarLocation().longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            showToast(activity.getString(R.string.error_no_map_app));
        }
    }

    /**
     * Casting a null parent gives a null listener without an exception; only a parent of another
     * type throws, and that case is only logged, leaving the listener unchanged.
     */
    public void attachParentListener() {
        Fragment parent = getParentFragment();
        try {
            this.parentListener = (PopupManager) parent;
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    /**
     * Handles a failed token renewal. The error text is parsed as a SendOTPResponse; error 800
     * shows its description in an OK dialog that closes the OTP dialog when tapped. Any other code
     * shows the raw text and closes the OTP dialog at once.
     */
    public void onRenewError(String error) {
        try {

            logDebug("onRenewError: " + error);
            ((RentalPresenter) presenter).logRentalEvent(MyApp.phoneNumber, 1, error);

            dismissProgressDialog();
            // Text that is not JSON throws JsonSyntaxException, and empty text parses to null and
            // throws NullPointerException on getError; both cases go to the catch below, which
            // shows the raw error text.
            BaseResponseV2 response = new Gson().fromJson(error, SendOTPResponse.class);
            if (response.getError() == 800) {
                activity.showOkDialog(response.getErrorDescription(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (otpDialog != null) otpDialog.dismiss();
                    }
                });
            } else {
                activity.buildNeutralDialog(error, true);
                if (otpDialog != null) otpDialog.dismiss();
            }

        } catch (JsonSyntaxException | NullPointerException e) {
            e.getStackTrace();
            logDebug("onSendOtpError: " + error);
            if (activity != null) {
                activity.buildNeutralDialog(error, true);
            } else {
                showToast(error);
            }
            if (otpDialog != null) otpDialog.dismiss();
        }
    }

    /**
     * Restarts the timer that onPause stopped; it relies on onViewCreated having already created
     * the timer.
     */
    @Override
    public void onResume() {
        logDebug("onResume");
        super.onResume();
        countdownTimer.start();
    }

    /**
     * The new tokens are stored in the session, the activity intent, the user and secure prefs
     * before startRental is called. The intent extra lets initViews restore the OTP token later.
     */
    public void onRenewSuccess(User user) {
        logDebug("onRenewSuccess: ");
        if (otpDialog != null) otpDialog.dismiss();

        // A null user leaves the OTP dialog closed and does nothing else.
        if (user != null) {
            MyApp.appSettings.registered = user.getAuthToken();

            if (activity != null) {
                activity.getIntent().putExtra("user object", user);
                activity.user.setAuthToken(user.getAuthToken());
                activity.user.setOtpUuidToken(user.getOtpUuidToken());
                new SecurePreferencesUtil(activity, "prefs", "PREFS_PASSWORD_PLACEHOLDER", true).putString("is registered", user.getAuthToken());
                MyApp.appSettings.save(activity);
                ((RentalPresenter) presenter).startRental(activity.user.getOtpUuidToken());
            } else {
                ((RentalPresenter) presenter).logRentalEvent(user.getAuthToken(), 1, "RENEW_TOKEN_CONTEXT_NULL");
                // Without an activity the rental cannot start, so a fixed message is routed
                // through onRenewError to close the OTP dialog and report the failure.
                onRenewError("\u05de\u05e6\u05d8\u05e2\u05e8\u05d9\u05dd, \u05d9\u05e9 \u05dc\u05e0\u05d5 \u05ea\u05e7\u05dc\u05d4. \u05e0\u05d0 \u05dc\u05d1\u05e6\u05e2 \u05db\u05e0\u05d9\u05e1\u05d4 \u05d7\u05d3\u05e9\u05d4 \u05dc\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4.");
            }
        }
    }

    /**
     * Handles an error when starting the rental agreement by closing the progress dialog and
     * showing the error.
     */
    public void onStartAgreementError(String error) {
        logDebug("onStartAgreementError");
        progressDialog.dismiss();
        showErrorDialog(error, null, null);
    }

    /**
     * Handles a successful rental start: logs the event with the station name from the "car"
     * argument when present, moves on through the fuel popup, cancels notifications 1 and 2, and
     * stops the rent widget service.
     */
    public void onStartAgreementSuccess() {
        logDebug("onStartAgreementSuccess");
        dismissProgressDialog();
        Bundle bundle = getArguments();
        String stationName = null;
        if (bundle != null && bundle.getSerializable("car") != null) {
            Cars car = (Cars) bundle.getSerializable("car");
            stationName = car.getParkingStationName();
        }

        AnalyticsEvents.logLocationClick(activity, (tlvStation ? "tlv_" : "") + "start_rent_success", stationName, activity != null && activity.user != null ? activity.user.getCrmGuid() : null, MainActivity.showOnlyPrivateLabels);
        showFuelPopup();

        NotificationScheduler scheduler = new NotificationScheduler();
        scheduler.cancelNotification(activity, 1);
        scheduler.cancelNotification(activity, 2);
        logDebug("rentWidgetIntent. stop");
        // Stops the service started by startRentWidget, using the same stored intent.
        activity.stopService(rentWidgetIntent);
    }

    @Override
    public void onStop() {
        logDebug("onStop");
        super.onStop();
    }

    /**
     * Handles a rental start that failed with a code: shows a toast with the message. Only when a
     * parent listener exists is the panel toggled back and the rental flow handed back to the
     * parent.
     */
    public void onStartAgreementFailed(int errorCode, String message) {
        logDebug("onStartAgreementSuccessWithError-> error= " + errorCode + " msg= " + message);
        dismissProgressDialog();
        showToast(activity.getString(R.string.fragment_pre_driving_error) + "\n" + message);
        if (parentListener != null) {
            animatePanel();
            parentListener.finishRental();
        }
    }

    /**
     * initViews needs the inflated popupLayout, so it runs here and not in onCreate.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Handles a failed booking cancellation by closing the progress dialog and showing the error;
     * the booking and the timer stay as they are.
     */
    public void onUnBookingCarError(String error) {
        logDebug("onUnBookingCarError");
        dismissProgressDialog();
        showErrorDialog(error, null, null);
    }

    /**
     * Handles a successful cancellation: stops the countdown, re-arms the "booking time ends" and
     * "car waiting at" flags, clears pickup time and retry attempts, then returns control to the
     * parent.
     */
    public void onUnBookingCarSuccess() {
        logDebug("onUnBookingCarSuccess");
        countdownTimer.stop();
        prefs.edit().putBoolean("booking time ends", true).apply();
        prefs.edit().putBoolean("car waiting at", true).apply();
        DriverSetting.getOrCreateInstance().resetPickupTime(activity);
        DriverSetting.getOrCreateInstance().resetAttempts(activity);
        dismissProgressDialog();
        if (parentListener != null) {
            parentListener.finishRental();
        }
    }

    /**
     * Shows the checked-in cancellation warning; its "%1" placeholder is replaced with the
     * "TLV_fineCancelRange" config setting, or with an empty string when no config is loaded.
     */
    public void showFineWarning() {
        String warningRange = "";
        if (MyApp.appSettings.getConfig() != null) {
            warningRange = MyApp.appSettings.getConfig().getSetting("TLV_fineCancelRange");
        }
        View dialogView = activity.getLayoutInflater().inflate(R.layout.fine_warning_dialog, null);
        String dialogText = ((TextView) dialogView.findViewById(R.id.fine_warning_content)).getText().toString().replace("%1", warningRange);
        ((TextView) dialogView.findViewById(R.id.fine_warning_content)).setText(dialogText);
        final AlertDialog dialogBuilder = new AlertDialog.Builder(activity).create();
        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
        // The listeners are bound after show(), and each handler receives the same dialog so it
        // can dismiss it.
        dialogView.findViewById(R.id.fine_warning_btn).setOnClickListener(v -> onFineConfirm(dialogBuilder, v));
        dialogView.findViewById(R.id.closeBtn).setOnClickListener(v -> dismissDialog(dialogBuilder, v));
    }

    /**
     * After the panel is toggled, either goes straight to driving when the fuel popup was turned
     * off, or shows FuelFragment, whose next action pops it and then goes to driving.
     */
    public void showFuelPopup() {
        animatePanel();
        // The "turned off" flag is kept under a separate key for dalkan and non-dalkan bookings.
        boolean noMorePopups = activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean(dalkan ? "do not show fuel tlv" : "do not show fuel", false);
        if (noMorePopups) {
            if (parentListener != null) {
                parentListener.goToDriving();
            }
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FuelFragment fuelFragment = new FuelFragment(dalkan, new FuelFragment.OnNextListener() {
                @Override
                public void onNext() {
                    // The popup is removed from the back stack before goToDriving, so the parent
                    // does not find it still showing.
                    fragmentManager.popBackStackImmediate();
                    if (parentListener != null) {
                        parentListener.goToDriving();
                    }
                }
            });
            // The fragment is added only when findFragmentByTag finds nothing under the FuelFragment class-name
            // tag, the same tag passed to r. This keeps a repeated call from stacking a second
            // popup.
            if (fragmentManager.findFragmentByTag(FuelFragment.class.getName()) == null) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.pop_up_manager_container, fuelFragment, FuelFragment.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens map navigation to the car and logs the locate event; the analytics call reads the
     * car's station directly, so it needs a stored car.
     */
    public void locateCar() {
        openMapNavigation();
        AnalyticsEvents.logLocationEvent(activity, "save_car_locate_click", DriverSetting.getOrCreateInstance().getCar().getParkingStationName(),
                DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree()?"share-hour":tlvStation?"tlv":"share",
                MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
    }

    /**
     * Starts the OTP rental flow: logs the send, asks the presenter to check the rental with the
     * best available auth token, opens the OTP dialog, and registers an SMS receiver whose result
     * intent is launched with request code 1005.
     */
    public void startOtpFlow() {
        AnalyticsEvents.logOtpSent(activity, activity.user.isForeign(), "השכרה", activity.user.getCrmGuid());
        String authToken = activity.user.getAuthToken();
        // Falls back to the registered token that onRenewSuccess saves in the app settings.
        if (authToken == null) authToken = MyApp.appSettings.registered;
        ((RentalPresenter) presenter).checkRental(authToken);
        String phoneNo = MyApp.phoneNumber;
        // Phone number order: app-wide number, then the user's phone, then an empty string when
        // there is no user.
        if (phoneNo == null) {
            User user = activity.user;
            if (user != null) {
                phoneNo = user.getPhone();
            } else {
                phoneNo = "";
            }
        }
        showOtpDialog(phoneNo);
        AppUtil.registerSmsReceiver(activity, new PhoneHintHelper.ActivityResultListener() {
            @Override
            public void onResult(Intent resultIntent) {
                // startActivityForResult needs the fragment attached, so a result arriving after
                // detach is dropped.
                if (isAdded()) {
                    startActivityForResult(resultIntent, 1005);
                }
            }
        });
    }

    /**
     * Asks the launcher to pin the rent-clock widget. This happens only when pinning is supported,
     * no such widget exists yet, the timeout flag is unset, and fewer than two requests have been
     * made before.
     */
    public void requestWidgetPin() {
        AppWidgetManager mAppWidgetManager = activity.getSystemService(AppWidgetManager.class);
        ComponentName myProvider = new ComponentName(activity, RentClockAppWidgetReceiver.class);
        SharedPreferences sharedPref = activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
        int doNotShowPinAppWidget = sharedPref.getInt("do not show pin app widget", 0);
        boolean doNotShowAppWidgetTimeout = sharedPref.getBoolean("do not show app widget timeout", false);
        if (doNotShowPinAppWidget < 2 && !doNotShowAppWidgetTimeout && mAppWidgetManager.isRequestPinAppWidgetSupported() && mAppWidgetManager.getAppWidgetIds(myProvider).length == 0) {
            Intent pinnedWidgetCallbackIntent = new Intent(activity, RentClockAppWidgetReceiver.class);
            PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0,
                    pinnedWidgetCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
            mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
            SharedPreferences.Editor editor = activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit();
            // The counter counts requests: from 0 it becomes 1, from 1 it becomes 2, and at 2 the
            // check above stops any further request.
            editor.putInt("do not show pin app widget", doNotShowPinAppWidget + 1).apply();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1005) {
            // 1005 matches the request code used in startOtpFlow, and the code is submitted only
            // if an OTP dialog exists.
            if (resultCode == Activity.RESULT_OK && data != null && otpDialog != null) {
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                // The code is the six characters ending 12 before the end of the SMS text; e.g. a
                // 30-character message gives substring(12, 18). Messages shorter than 18
                // characters are ignored.
                if (message != null && message.length() >= 18) {
                    otpDialog.submitCode(message.substring(message.length() - 18, message.length() - 12));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in popupLayout, since every view lookup in this class goes through it.
        popupLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_pre_driving_close, container, false);
        return popupLayout;
    }

    /**
     * Stops the countdown so no tick runs after destruction, and drops the parent reference so
     * late handler calls cannot reach it.
     */
    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        parentListener = null;
        super.onDestroy();
    }
}
