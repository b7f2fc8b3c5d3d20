/*
 * Drives the screen for a rental in progress. It shows a countdown, car details, fuel and distance
 * or a planned return date, and a bottom panel that switches between two constraint sets. It also
 * offers a "more actions" menu, an additional-drivers list, a return-date picker, and door
 * unlocking either over bluetooth or through the presenter. onCreateView inflates the closed
 * layout and creates the UnlockPresenter kept in analytics. onViewCreated then runs initViews,
 * which binds every listener. Requests go out through analytics, and the public on... methods
 * apply their results to the views, to additionalDrivers and to the shared DriverSetting instance,
 * which holds the car and its locked state. The date picker methods share selectedDate,
 * selectedMillis, returnDateText and maxDate, so their order of calls matters.
 */
package app.driving;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import app.adapters.AdditionalDriverAdapter;
import app.adapters.PriceListAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.add_driver.AddDriverWelcomeActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_up.scanner.view.ScannerActivity;
import com.priberia.buzz_car.entities.AdditionalDriver;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.RentalStatus;
import com.priberia.buzz_car.entities.RentalStatusData;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.services.RentWidgetService;
import com.shawnlin.numberpicker.NumberPicker;

import app.pricelist.BaseFragment;

import app.bluetooth.BleCallback;
import app.bluetooth.BleClient;
import app.bluetooth.BleResult;

import app.timer.CountdownListener;
import app.timer.CountdownTimer;

import app.dialogs.PopupDialog;
import app.jallano.TakeKeyFragment;
import app.ui.popup.PopupManager;
import unlock2.UnlockPresenter;

import app.util2.AnalyticsEvents;
import app.util2.AnimationUtil;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.IconResolver;
import app.util2.LocaleUtil;
import app.util2.MapUtil;
import app.util2.SlotUtils;
import app.util2.TextHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements CountdownListener so that the CountdownTimer created in initConnectionManager can
 * deliver onTick here; the listener is attached right after the timer starts.
 */
public class DrivingFragment extends BaseFragment implements CountdownListener {

    /**
     * Set by findParentListener from the parent fragment. Most callers check it for null before
     * use, because it stays null when the fragment has no parent.
     */
    public PopupManager                        parentListener;

    /**
     * Replaced on every onRentalStatusReceived. navigateToCar reads it inside a try block, so a
     * missing value there ends in the navigation error toast rather than a crash.
     */
    public RentalStatusData                    rentalStatusData;
    /**
     * Filled from DriverSetting in updateCarImage and in the return-date callbacks, or from the
     * rental status the first time one carries a car. Several methods dereference it without a
     * null check.
     */
    public Cars                                car;

    public ConstraintLayout rootLayout;
    public ConstraintLayout transitionLayout;
    /**
     * Both sets are filled in initViews: the closed one from the inflated layout, the open one
     * from fragment_driving_open.
     */
    public ConstraintSet         openConstraints   = new ConstraintSet();
    public ConstraintSet         closedConstraints = new ConstraintSet();

    /**
     * Starts true to match the closed layout inflated in onCreateView. toggleBottomPanel flips it,
     * and updateTimerLabels reads it to choose which label set is visible.
     */
    public boolean isPanelClosed = true;
    public AdditionalDriverAdapter driversAdapter;
    /**
     * Index 0 holds the "add driver" placeholder row, and real drivers follow from index 1.
     * loadAdditionalDrivers replaces this list with a new one, so the adapter must be rebuilt
     * through setupDriversAdapter afterwards, or it keeps the old list.
     */
    public List<AdditionalDriver>    additionalDrivers = new ArrayList<>();

    /**
     * Assigned in openDatePicker. setupViewsVisibilityForTlv dereferences it, so the picker must
     * be opened before any visibility switch.
     */
    public NumberPicker timePicker;
    /**
     * Holds a date as "dd/MM/yy", for example "14/03/25". formatDate, setupTimePickerButton and
     * the close handler all take substrings of it by fixed position.
     */
    public String               selectedDate;
    public long                 selectedMillis;
    /**
     * Written by isWithinDistance just before connectIturan compares it, including against -1.
     */
    public float                distanceFromCar;

    /**
     * Reloads the car from DriverSetting and overwrites the field. When no car is stored, the
     * image stays as it was. isTlv is passed through to the icon lookup, so it must already be
     * set, as initViews does before calling this.
     */
    private void updateCarImage() {
        car = DriverSetting.loadInstance(activity).getCar();
        if (car != null) {
            Drawable markerDrawable = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(),
                                                                       isTlv);
            ((ImageView) rootLayout.findViewById(R.id.img_car))
                    .setImageDrawable(markerDrawable);
        }
    }
    /**
     * Builds a new adapter over the current additionalDrivers list. It must run after
     * loadAdditionalDrivers has replaced the list and before onAdditionalDriversLoaded notifies
     * it.
     */
    public void setupDriversAdapter() {
        driversAdapter = new AdditionalDriverAdapter(activity, additionalDrivers, new AdditionalDriverAdapter.DriverActionListener() {
            @Override
            public void onDriverSelected(int position) {

                // Position 0 is the placeholder row, so tapping it starts the add-driver flow. A
                // tap on a driver who is already in the agreement does nothing.
                AdditionalDriver driver = additionalDrivers.get(position);
                if (position == 0)
                    startAddDriverFlow();
                else if (!driver.isInAgreement()) {
                    // The stored expiry string is parsed with two patterns. The expiry dialog
                    // shows only when both results lie in the past; in any other case the driver
                    // is offered for the agreement.
                    Date licenseExpDateSap = new Date(DateUtil.parseDate(driver.getDrivingLicenseExpireDate(), "dd/MM/yyyy"));
                    Date licenseExpDate = new Date(DateUtil.parseDate(driver.getDrivingLicenseExpireDate(), "yyyyMMdd"));
                    if (DateUtil.isInPast(licenseExpDateSap) && DateUtil.isInPast(licenseExpDate))
                        showDriverExpiryDialog();
                    else
                        showAddDriverToAgreementDialog(driver);
                }
            }

            @Override
            public void onDriverDelete(int position) {
                logDebug("position: " + position);
                // Saved so that onDeleteDriverSuccess knows which row to drop once the delete
                // request completes.
                selectedDriverPosition = position;
                showRemoveDriverDialog(additionalDrivers.get(position));
            }
        });
    }

    /**
     * ISO end time of the agreement, taken from the rental status or from
     * onChangeReturnDateSuccess. The picker reads it for the minimum date, the default time and
     * the close handler.
     */
    public String returnDateText;
    /**
     * Upper bound for the return date, set by onReturnDateReceived, which uses
     * "2099-06-30T00:00:00.000" when the server sends null. While it is null, the calendar has no
     * upper limit.
     */
    public String maxDate;
    public String selectedDateLabel;
    public String returnDateLabel;
    /**
     * These two flags drive the next button in openDatePicker: date first, then time, then save.
     * parseReturnDate sets both to true.
     */
    public boolean dateSelected;
    public boolean timeSelected;

    /**
     * Shows exactly the roots named by its flags and hides the rest, and the number picker follows
     * the hours flag. Callers pass a single true to switch the picker between its button, calendar
     * and hours pages.
     */
    private void setupViewsVisibilityForTlv(boolean showButtons, boolean showCalendar, boolean showHours) {
        rootLayout.findViewById(R.id.car_collection_tlv_date_picker_buttons_root).setVisibility(showButtons ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.car_collection_tlv_date_picker_calendar_root).setVisibility(showCalendar ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.car_collection_tlv_date_picker_hours_root).setVisibility(showHours ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(showHours ? View.VISIBLE : View.GONE);
    }

    /**
     * Decided once in onCreateView from the car's telematics flag; bleClient exists only when this
     * is true.
     */
    public boolean       useBluetooth;
    public BleClient     bleClient;
    /**
     * Set when the user chooses to turn bluetooth on and cleared in onResume, so the retry happens
     * only once.
     */
    public boolean bluetoothRequested;

    public boolean isTlv;
    /**
     * Runs only for future reservations. It relabels the two buttons to match what
     * setupBottomButtons does in that mode: the navigation button opens the return-date picker,
     * and the change-return-date button navigates to the parking spot.
     */
    public void setupTlvStateButtons() {
        logDebug("handelGroupBtnBottomTlvState");
        rootLayout.findViewById(R.id.imgb_tlv_change_return_date).setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.tv_tlv_change_return_date).setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.imgb_tlv_change_return_date).setBackgroundResource(2131231191);
        ((TextView) rootLayout.findViewById(R.id.tv_tlv_change_return_date))
                .setText(activity.getString(R.string.fragment_driving_return_spot));
        rootLayout.findViewById(R.id.imgb_navigation).setBackgroundResource(2131231065);
        ((TextView) rootLayout.findViewById(R.id.tv_track))
                .setText(activity.getString(R.string.item_change_return));

    }

    /**
     * Confirming clears the registration_completed preference and opens the scanner with request
     * 1006; onActivityResult then stores the new license date.
     */
    private void showDriverExpiryDialog() {
        PopupDialog dialog = new PopupDialog(activity,
                                             getString(R.string.bottom_layer_add_driver_expiry_dialog_title),
                                             getString(R.string.bottom_layer_add_driver_expiry_dialog_body),
                                             getString(R.string.bottom_layer_add_driver_expiry_dialog_button),
                                             getString(R.string.fragment_driving_open_dialog_btn_no),
                                             new PopupDialog.Listener() {
                                                 @Override
                                                 public void onPositive(PopupDialog dialog) {
                                                     dialog.dismiss();

                                                     activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).edit()
                                                             .remove("registration_completed").apply();

                                                     Intent scannerIntent = new Intent(activity, ScannerActivity.class).putExtra(
                                                             "intent key flow id", "2");
                                                     startActivityForResult(scannerIntent, 1006);
                                                 }

                                                 @Override
                                                 public void onNegative(PopupDialog dialog) {
                                                     dialog.dismiss();

                                                 }
                                             }
        );
        dialog.show();
        dialog.switchToVerticalButtons();
    }

    /**
     * Turns a two-digit year into 20xx, for example 25 into 2025, and turns the 1-based month into
     * Calendar's 0-based month. Only the weekday is taken from the parameters; the date text comes
     * from selectedDate without its last three characters, so "14/03/25" becomes "14/03". It also
     * stores the weekday in selectedDateLabel, and it needs a non-null selectedDate.
     */
    public String formatDate(int year, int month, int day) {
        year = year < 100 ? year + 2000 : year;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);

        selectedDateLabel = DateUtil.getDayName(activity, calendar.get(Calendar.DAY_OF_WEEK));
        return String.format("%s %s", selectedDateLabel, selectedDate.substring(0, selectedDate.length() - 3));
    }

    /**
     * car must be non-null here, because its station name is logged first. The logged rental type
     * is "share-hour" for station types one or three, otherwise "tlv" or "share" according to
     * isTlv.
     */
    public void showMileageDialog(int currentKm) {
        logDebug("showMileageDialog: " + currentKm);
        AnalyticsEvents.logStartKmClick(activity,
                                        car.getParkingStationName(),
                                        DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ?
                                                "share-hour" :
                                                isTlv ? "tlv" : "share",
                                        MainActivity.showOnlyPrivateLabels,
                                        activity.user.getCrmGuid());

        // Padding with five zeros guarantees at least six digits. For 1234 the string is
        // "000001234", so tv1 to tv6 show 4, 3, 2, 1, 0 and 0. Readings above 999999 show only
        // their last six digits, while the content description below keeps the full number.
        String distance = "00000".concat(String.valueOf(currentKm));

        final View    view   = activity.getLayoutInflater().inflate(R.layout.dialog_mileage, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowSlideUpDown;
        dialog.show();

        view.findViewById(R.id.closeBtn)
            .setOnClickListener(v -> dismissMileageDialog(dialog, v));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv1))
                .setText(distance.substring(distance.length() - 1));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv2))
                .setText(distance.substring(distance.length() - 2, distance.length() - 1));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv3))
                .setText(distance.substring(distance.length() - 3, distance.length() - 2));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv4))
                .setText(distance.substring(distance.length() - 4, distance.length() - 3));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv5))
                .setText(distance.substring(distance.length() - 5, distance.length() - 4));
        ((TextView) view.findViewById(R.id.dialog_mileage_tv6))
                .setText(distance.substring(distance.length() - 6, distance.length() - 5));


        view.findViewById(R.id.dialog_mileage_ll)
            .setContentDescription(String.valueOf(currentKm));
    }
    /**
     * Click target for the close button of the mileage dialog; it only dismisses the dialog.
     */
    public static void dismissMileageDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The result comes back to onActivityResult as request 1004. When isAdded() is false, only an error toast shows.
     */
    public void startAddDriverFlow() {
        if (isAdded()) {
            startActivityForResult(new Intent(activity, AddDriverWelcomeActivity.class)
                                           .putExtra("user object", activity.user)
                                           .putExtra("isTlv", isTlv),
                                   1004);
        } else
            if (activity != null)
                showToast(activity.getString(R.string.error_try_later));
    }

    /**
     * The driver confirmed in showAddDriverToAgreementDialog. markPendingDriverVerified marks it
     * as in the agreement, and onDeleteDriverError logs its token.
     */
    public AdditionalDriver pendingDriver;

    /**
     * Hides the "didn't reach the car yet" message so the two top messages don't overlap. It then
     * shows the driver's full name, with the text chosen by whether the driver replaced an
     * existing row.
     */
    public void showAddDriverBanner(AdditionalDriver driver, boolean updated) {
        rootLayout.findViewById(R.id.driving_top_message_didnt_reach_car_yet_root).setVisibility(View.GONE);
        showTopMessage(rootLayout, 0, 0.14f, true, true,
                       getString(updated ? R.string.bottom_layer_add_driver_message_existed_driver :
                                  R.string.bottom_layer_add_driver_message),
                       "",
                       driver.getFirstName() + " " + driver.getLastName(),
                       "",
                       R.drawable.add_driver_orange);
        Handler handler5Sec = new Handler();
        // After five seconds the same top message is called with the offsets swapped and both
        // flags false, which takes the banner away again.
        handler5Sec.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTopMessage(rootLayout, 0.14f, 0, false, false, "", "", "", "", R.drawable.add_driver_orange);
            }
        }, 5000);

    }

    /**
     * Index into additionalDrivers, written by onDriverDelete and read by onDeleteDriverSuccess.
     */
    public int selectedDriverPosition;

    @Override
    public void onTick(final String time, final long seconds, final long secondLeft, long timeSeconds) {
        // Ticks are skipped while a progress dialog is showing, so the timer views don't animate
        // behind it.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        TextView timerText      = (TextView) rootLayout.findViewById(R.id.tv_timer);
        TextView mini_timerText = (TextView) rootLayout.findViewById(R.id.tv_mini_timer);
        // A "|" in the time text marks the days/hours/minutes format, otherwise
        // hours/minutes/seconds is used. The flag is kept so that toggleBottomPanel can redraw the
        // labels between ticks.
        timerHasSeparator = time.contains("|");

        updateTimerLabels(timerHasSeparator);

        if (timerHasSeparator) {
            // Each "|" is wrapped in a black font tag, and Html.fromHtml renders it, so only the
            // separator changes colour.
            timerText.setText(Html.fromHtml(time.replace("|", "<font color='#000000'>|</font>")));
            mini_timerText.setText(Html.fromHtml(time.replace("|", "<font color='#000000'>|</font>")));
        } else {
            timerText.setText(time);
            mini_timerText.setText(time);
        }

        // Every tick starts a ChangeBounds transition, so a change in the width of the timer text
        // is animated. The duration falls back to 1000 ms when the fragment has no activity.
        animateLayoutChange(transitionLayout, activity != null ? activity.getResources().getInteger(R.integer.cheange_bounds_duration) : 1000);
    }

    public boolean timerHasSeparator;

    /**
     * There are two label sets, one for the closed panel and one for the open one, and only the
     * set matching isPanelClosed is visible. Visibility is updated even without an activity, but
     * the texts need one.
     */
    public void updateTimerLabels(boolean daysHoursMinutes) {
        rootLayout.findViewById(R.id.driving_days).setVisibility(isPanelClosed ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.driving_hours).setVisibility(isPanelClosed ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.driving_minutes).setVisibility(isPanelClosed ? View.VISIBLE : View.GONE);

        rootLayout.findViewById(R.id.driving_days_open).setVisibility(isPanelClosed ? View.GONE : View.VISIBLE);
        rootLayout.findViewById(R.id.driving_hours_open).setVisibility(isPanelClosed ? View.GONE : View.VISIBLE);
        rootLayout.findViewById(R.id.driving_minutes_open).setVisibility(isPanelClosed ? View.GONE : View.VISIBLE);

        if (activity == null)
            return;

        ((TextView) rootLayout.findViewById(R.id.driving_days))
                .setText(activity.getString(daysHoursMinutes ? R.string.fragment_driving_timer_days : R.string.fragment_driving_timer_hours));
        ((TextView) rootLayout.findViewById(R.id.driving_hours))
                .setText(activity.getString(daysHoursMinutes ? R.string.fragment_driving_timer_hours : R.string.fragment_driving_timer_minutes));
        ((TextView) rootLayout.findViewById(R.id.driving_minutes))
                .setText(activity.getString(daysHoursMinutes ? R.string.fragment_driving_timer_minutes : R.string.seconds));

        ((TextView) rootLayout.findViewById(R.id.driving_days_open))
                .setText(activity.getString(
                        daysHoursMinutes ? R.string.fragment_driving_timer_days : R.string.fragment_driving_timer_hours));
        ((TextView) rootLayout.findViewById(R.id.driving_hours_open))
                .setText(activity.getString(
                        daysHoursMinutes ? R.string.fragment_driving_timer_hours : R.string.fragment_driving_timer_minutes));
        ((TextView) rootLayout.findViewById(R.id.driving_minutes_open))
                .setText(activity.getString(
                        daysHoursMinutes ? R.string.fragment_driving_timer_minutes : R.string.seconds));
    }

    /**
     * Stops any previous timer before replacing it, so calling initViews a second time doesn't
     * leave two timers ticking into onTick.
     */
    private void initConnectionManager() {
        if (connectionManager != null)
            connectionManager.stop();
        connectionManager = new CountdownTimer(2);
        connectionManager.start();
        connectionManager.setListener(this);
    }

    public CountdownTimer connectionManager;

    /**
     * Does nothing without a car. The car bubble is hidden when the model, id or category is null;
     * otherwise it shows model plus id, and the category below them.
     */
    private void updateCarInfo() {

        if (car != null) {
            TextView   bubbleID   = (TextView) rootLayout.findViewById(R.id.car_bubble_id);
            TextView   bubbleDesc = (TextView) rootLayout.findViewById(R.id.car_bubble_desc);
            if (car.getLocalizedModelDescription() == null || car.getFormattedCarId(true) == null || car.getLocalizedDigitalCarCategory() == null) {
                rootLayout.findViewById(R.id.car_bubble).setVisibility(View.GONE);
            } else {
                bubbleID.setText(String.format("%s %s", car.getLocalizedModelDescription(), car.getFormattedCarId(true)));
                bubbleDesc.setText(car.getLocalizedDigitalCarCategory());
            }

            logDebug("car.getParking_spot_address: " + car.getParkingSpotAddress());
            if (TextHelper.isNotBlank(car.getParkingSpotAddress())) {
                ((TextView) rootLayout.findViewById(R.id.parking_address)).setText(car.getParkingSpotAddress());
            }
            // In a future reservation the return date is shown instead of fuel and distance,
            // formatted from selectedMillis.
            if (isFutureReservation)
                updateReturnDateLabel(DateUtil.formatIsoFromMillis(selectedMillis));
            else {
                TextView parkingFeul = (TextView) rootLayout.findViewById(R.id.parking_feul);
                // A blank fuel value is shown as "0" followed by the percent sign.
                if (TextHelper.isNotBlank(car.getFullPercent())) {
                    parkingFeul.setText(
                            TextHelper.concatWithSizes(car.getFullPercent(),
                                                       activity.getString(R.string.percent),
                                                       1.0f,
                                                       2,
                                                       false)
                                        );

                    parkingFeul.setContentDescription(TextHelper.concatWithSizes(car.getFullPercent(),
                                                                                 activity.getString(R.string.percent),
                                                                                 1.0f,
                                                                                 2,
                                                                                 false) + " gas left");
                } else {
                    parkingFeul.setText(
                            TextHelper.concatWithSizes("0",
                                                       activity.getString(R.string.percent),
                                                       1.0f,
                                                       2,
                                                       false)
                                       );
                }

                // DriverSetting's fare value is shown as the distance, and the int cast drops any
                // fraction. From 1000 upwards it is shown in kilometres with one optional decimal,
                // so 2500 gives "2.5" and 3000 gives "3". Below 1000 it is shown as whole metres,
                // for example 999.
                double distance = (int) DriverSetting.getOrCreateInstance().fare;
                String unit;
                String distanceValue;
                if (distance >= 1000) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.#");
                    distanceValue = decimalFormat.format(distance / 1000.0);
                    unit = activity.getString(R.string.fragment_car_collection_dis_by_kilometer);
                } else {
                    distanceValue = String.valueOf((int) distance);
                    unit = activity.getString(R.string.fragment_car_collection_dis_by_meter);
                }
                ((TextView) rootLayout.findViewById(R.id.parking_distance)).setText(String.format("%s %s", distanceValue, unit));

                rootLayout.findViewById(R.id.parking_distance)
                        .setContentDescription(distanceValue + " " + unit + " from you");
            }
        }

    }

    /**
     * One listener serves every view in group_btn_bottom and branches on the clicked id, so icon
     * and label pairs behave the same. While the add-driver overlay is visible, any click only
     * closes that panel.
     */
    public void setupBottomButtons() {
        logDebug("handelGroupBtnBottom");

        for (int id : ((Group) rootLayout.findViewById(R.id.group_btn_bottom)).getReferencedIds()) {
            rootLayout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rootLayout.findViewById(R.id.alpha_layer).getVisibility() == View.VISIBLE)
                        hideAddDriverPanel();
                    else {

                        logDebug("onClickGroupBtnBottom");
                        AnimationUtil.fadeInFast(rootLayout.findViewById(view.getId()), activity);

                        switch (view.getId()) {
                            case R.id.imgb_navigation:
                            case R.id.tv_track:
                                // For a future reservation this button refreshes the status and
                                // opens the return-date picker; otherwise it navigates to the
                                // parking spot. In both cases the more-actions fragment is
                                // removed.
                                if (isFutureReservation) {
                                    analytics.refreshStatus(activity);
                                    openDatePicker(returnDateText);
                                } else
                                    navigateToCar(false);
                                hideMoreActions();
                                break;


                            case R.id.img_gps:
                                if (parentListener != null)
                                    parentListener.openReservation();
                                break;
                            case R.id.img_nav:
                                if (parentListener != null)
                                    parentListener.openMainScreen();
                                break;

                            case R.id.tv_pricelist:
                            case R.id.imgb_pricelist:
                                showPricelistDialog();
                                break;

                            case R.id.tv_km:
                            case R.id.imgb_km:
                                // Falls back to the car stored in DriverSetting when the field is
                                // still null.
                                showMileageDialog((car != null ? car : DriverSetting.loadInstance(activity).getCar()).getCurrentKm());
                                break;


                            case R.id.tv_locate_car:
                            case R.id.imgb_locate_car:
                                navigateToCar(true);
                                break;

                            case R.id.tv_report_title:
                            case R.id.imgb_report:
                                AppUtil.callCustomerService(activity);
                                if (car != null)
                                    AnalyticsEvents.logIssueReport(activity,
                                                                   car.getParkingStationName(),
                                                                   car.isParkingStationTypeOneOrThree() ?
                                                                           "share-hour" :
                                                                           isTlv ? "tlv" : "share",
                                                                   DriverSetting.loadInstance(activity).isCarLocked() ?
                                                                           "פתח דלתות" :
                                                                           "סיים",
                                                                   MainActivity.showOnlyPrivateLabels,
                                                                   activity.user.getCrmGuid());
                                break;

                            case R.id.imgb_add_driver:
                            case R.id.tv_add_driver:
                                // Opening the panel reloads the list and rebuilds the adapter. The
                                // list becomes visible only when onAdditionalDriversLoaded calls
                                // toggleAddDriverList.
                                if (rootLayout.findViewById(R.id.addAdditionalDriver_root).getVisibility() == View.GONE) {
                                    loadAdditionalDrivers();
                                    setupDriversAdapter();
                                } else
                                    hideAddDriverPanel();

                                break;
                            case R.id.tv_tlv_change_return_date:
                            case R.id.imgb_tlv_change_return_date:
                                navigateToCar(false);
                                break;

                            case R.id.tv_more:
                            case R.id.imgb_more:
                                // An alpha of 0 on the black layer means the menu is closed, so
                                // the click opens it, and the other way round.
                                boolean visible = rootLayout.findViewById(R.id.driving_black_layer).getAlpha() == 0;
                                setMoreActionsVisible(visible);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Every view in group_swap_view, and the dismiss image too, flips the bottom panel between its
     * open and closed layouts.
     */
    public void setupSwapViewButtons() {
        logDebug("handelGroupSwapView");

        for (int id : ((Group) rootLayout.findViewById(R.id.group_swap_view)).getReferencedIds()) {
            rootLayout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logDebug("onClickGroupSwapView");
                    toggleBottomPanel();
                }
            });
        }

        rootLayout.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("onClickGroupSwapView");
                toggleBottomPanel();
            }
        });
    }

    public void startRentWidgetService() {
        try {
            // Any running instance of the widget service is stopped first. It is started again in
            // mode 2 only while the "do not show app widget timeout" preference is false, and the
            // preference is then set to true. After that, calls still stop the service but no
            // longer start it.
            activity.stopService(new Intent(activity, RentWidgetService.class));

            final Intent serviceIntent = new Intent(activity, RentWidgetService.class)
                    .putExtra(RentWidgetService.MODE_EXTRA, 2);

            final SharedPreferences shPref = activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
            boolean shouldAskTimeoutExtension = shPref.getBoolean("do not show app widget timeout", false);
            if (!shouldAskTimeoutExtension) {
                // startForegroundService exists only from API 26. An IllegalStateException from
                // either service call is caught below and logged through analytics with outcome 1.
                activity.startForegroundService(serviceIntent);
                shPref.edit().putBoolean("do not show app widget timeout", true).apply();
            }
        }
        catch (IllegalStateException e) {
            e.getStackTrace();
            analytics
                    .logEvent("startAppWidgetService.", 1, e.getMessage());
        }
    }

    public boolean doorsOpen;
    public boolean isFutureReservation;
    /**
     * Both buttons lead to endRental, which chooses the action from the locked state.
     * setDoorsLockedMode keeps only one of the two buttons visible: open while locked, save while
     * unlocked.
     */
    public void setupEndRentalButtons() {
        logDebug("handelbtnEndRental" + (rentalStatusData != null ? ", doors status: " + rentalStatusData.getDoorStatus() : ""));

        rootLayout.findViewById(R.id.constraintLayout_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endRental();
            }
        });

        rootLayout.findViewById(R.id.constraintLayout_btn_open).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        endRental();
                    }
                }
                                                                                );
    }


    /**
     * Opens or closes the more-actions menu. The animation length comes from a resource, or 500 ms
     * without an activity.
     */
    public void setMoreActionsVisible(boolean visible) {
        int duration;
        if (activity!=null){
            duration = activity.getResources().getInteger(R.integer.change_bounds_duration_short);
        }else {
            duration = 500;
        }
        ConstraintLayout layout = (ConstraintLayout) rootLayout.findViewById(R.id.layout);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        // Sides: 3 is top, 4 is bottom.
        if (visible) {
            // When the menu opens, tv_pricelist is anchored by its bottom above imgb_add_driver
            // and its top constraint is cleared. When it closes, it goes back under driving_space.
            // Both sides must not stay connected at once, which is why each branch clears the
            // other side.
            constraintSet.connect(R.id.tv_pricelist, 4,
                            R.id.imgb_add_driver, 3);
            constraintSet.clear(R.id.tv_pricelist, 3);
        }
        else {
            constraintSet.connect(R.id.tv_pricelist, 3,
                            R.id.driving_space, 4);
            constraintSet.clear(R.id.tv_pricelist, 4);
        }

        // The new constraints are applied first and then the delayed transition is started, so the
        // move of the price-list label is animated with the overshoot interpolator.
        constraintSet.applyTo(layout);
        animateLayoutChange(layout, duration);

        // Animate fade.
        AnimationUtil.animateAlpha(rootLayout.findViewById(R.id.driving_black_layer), visible ? 0.f : 1.f, visible ? 1.f : 0.f,
                                   duration);

        // Once the menu is open, a tap on the black layer closes it again.
        rootLayout.findViewById(R.id.driving_black_layer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setMoreActionsVisible(false);
                    }
                }
                                                                          );

        // The more button turns red while the menu is open, and its label takes the matching text
        // colour.
        rootLayout.findViewById(R.id.imgb_more).setBackgroundResource(visible ? R.drawable.ic_more_red : 2131231145);
        ((TextView) rootLayout.findViewById(R.id.tv_more))
                .setTextColor(activity.getResources().getColor(visible ? R.color.more_actions_text_color : R.color.white));

        // Enable or disable the click on the black layer.
        rootLayout.findViewById(R.id.driving_black_layer).setClickable(visible);
        // The lock buttons and the return-date button are refreshed on every toggle. INVISIBLE,
        // rather than GONE, keeps the place of the return-date button in the layout.
        setDoorsLockedMode(DriverSetting.loadInstance(activity).isCarLocked());
        rootLayout.findViewById(R.id.imgb_tlv_change_return_date).setVisibility(isFutureReservation ? View.VISIBLE : View.INVISIBLE);
        rootLayout.findViewById(R.id.tv_tlv_change_return_date).setVisibility(isFutureReservation ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Stops the countdown. onResume starts it again, and onDestroy stops it as well.
     */
    @Override
    public void onPause() {
        logDebug("onPause");
        super.onPause();
        if (connectionManager != null)
            connectionManager.stop();
    }

    public UnlockPresenter analytics;

    /**
     * Starts the countdown that onPause stops. If bluetooth was requested in showBluetoothDialog, the
     * adapter state on return decides between retrying endRental and goToDriving.
     * getDefaultAdapter returns null on devices without bluetooth.
     */
    @Override
    public void onResume() {
        logDebug("onResume");
        super.onResume();
        if (connectionManager != null)
            connectionManager.start();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothRequested) {
            bluetoothRequested = false;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                endRental();
            else if (parentListener != null)
                parentListener.goToDriving();
        }

        //This transitions the animation to Driving (Close/Open) mode 0.5 seconds after the fragment's done opening
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // toggleBottomPanel flips isPanelClosed, so every run of onResume switches the panel
                // state once more.
                toggleBottomPanel();
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1007) {
            if (bleClient.getDevices().size() > 0)
                showBluetoothDialog();
            else {
                analytics.logEvent("Bluetooth_Connect", 0, "");
                handleIturan();
            }
        }
    }

    /**
     * Only an OK result that carries a "driver" extra is handled. The returned user becomes an
     * AdditionalDriver that is already marked as in the agreement.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("driver")) {
            User user = (User) data.getSerializableExtra("driver");
            if (user != null) {
                AdditionalDriver driver = new AdditionalDriver(user.getDriverToken(), user.getFirstName(),
                                                               user.getLastName(), user.getLicenseExpirationDate(), true);
                if (requestCode == 1004) {
                    // When the list is empty, for example after the last driver was deleted, the
                    // placeholder row is recreated first, so that real drivers keep starting at
                    // index 1.
                    if (additionalDrivers.size() == 0) {
                        String name = getString(R.string.item_add_driver_1st_item);
                        AdditionalDriver addDriverItem = new AdditionalDriver("", name.split(" ")[0], name.split(" ")[1], "",
                                                                              false);
                        additionalDrivers.add(addDriverItem);
                    }
                    // A driver whose token is already listed is replaced in place. A new one is
                    // inserted at index 1, right after the placeholder: [placeholder, A] plus B
                    // gives [placeholder, B, A]. The banner text follows whether the driver was
                    // found.
                    int index = AppUtil.findDriverIndex(additionalDrivers, driver.getDriverToken());
                    if (index >= 0)
                        additionalDrivers.set(index, driver);
                    else
                        additionalDrivers.add(1, driver);
                    showAddDriverBanner(driver, index >= 0);
                    logDebug("Add_Driver_To_Contract. Additional: " + driver.getDriverToken());
                    analytics.logEvent("Add_Additional_Driver", 0, "Driver token: " + driver.getDriverToken());
                    analytics.forwardPair(driver.getDriverToken(), activity.user.getAuthToken());
                    analytics.logEvent("Add_Driver_To_Contract", 0,
                                       "Driver token: " + driver.getDriverToken());
                    String stationName = DriverSetting.getOrCreateInstance().getCar() != null ?
                            DriverSetting.getOrCreateInstance().getCar().getParkingStationName() : "";
                    AnalyticsEvents.logAddDriverSuccess(activity,
                                                 stationName,
                                                 DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ?
                                                         "share-hour" :
                                                         isTlv ? "tlv" : "share",
                                                 MainActivity.showOnlyPrivateLabels,
                                                 activity.user.getCrmGuid());
                } else if (requestCode == 1005) {
                    analytics.logEvent("Add_Driver_To_Contract", 0,
                                       "Driver token: " + driver.getDriverToken() + ". Main driver token: " + activity.user.getAuthToken());
                    // Request 1005 marks every row whose token matches the returned user as in the
                    // agreement.
                    for (AdditionalDriver existing : additionalDrivers) {
                        if (existing.getDriverToken().equals(user.getDriverToken()))
                            existing.setInAgreement(true);
                    }
                } else if (requestCode == 1006) {
                    analytics.logEvent("Add_Additional_Update_License", 0, "Driver token: " + driver.getDriverToken());
                    hideAddDriverPanel();
                    // Request 1006 closes the panel and stores the new licence date, converted to
                    // "yyyyMMdd", on each matching row, so the expiry check in onDriverSelected
                    // passes next time.
                    for (int i = 0; i < additionalDrivers.size(); i++) {
                        if (additionalDrivers.get(i).getDriverToken().equals(user.getDriverToken()))
                            additionalDrivers.get(i).setDrivingLicenseExpireDate(
                                    DateUtil.convertIsoToString(user.getLicenseExpirationDate(), "yyyyMMdd"));
                    }
                }
                // The adapter may not exist yet if the panel was never opened, so it is notified
                // only when present.
                if (driversAdapter != null)
                    driversAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlock without bluetooth. The progress shown here is dismissed by onUnlockCarSuccess or
     * onUnlockCarFailure.
     */
    public void onClickUnlock() {
        logDebug("onClickbtnUnLock");
        showProgress(activity);
        analytics.unlockDoors(activity);
    }

    public void loadAdditionalDrivers() {
        showProgress(activity);
        // A new list replaces the old one, so the adapter still holds the previous list until
        // setupDriversAdapter runs, as the add-driver click does next.
        additionalDrivers = new ArrayList<>();
        // The first item is the "add driver" entry
        String name    = getString(R.string.item_add_driver_1st_item);
        // The placeholder's first and last names are the first two space-separated words of the
        // string resource, so that text must contain at least one space or the [1] index throws.
        String name1   = name.split(" ")[0];
        String name2   = name.split(" ")[1];
        String idNum   = "";
        String expDate = "";
        boolean   isApp = false;

        AdditionalDriver mainDriver = new AdditionalDriver(idNum, name1, name2, expDate, isApp);
        additionalDrivers.add(mainDriver);

        // The progress shown above is dismissed by onAdditionalDriversLoaded or
        // onAdditionalDriverError.
        analytics.cancelRequest();
        analytics.logEvent("GetAdditional", 0, "");
    }

    /**
     * The progress is dismissed by onChangeReturnDateSuccess or onChangeReturnDateError.
     */
    public void saveReturnDate(String returnDate) {
        showProgress(activity);

        analytics.reportDoorEvent(activity, returnDate);
    }

    public void endRental() {
        logDebug("onClickbtnEndRental");
        // Ignored while the more-actions layer is visible, that is while its alpha is above 0, so
        // a tap through the menu can't end the rental.
        if (rootLayout.findViewById(R.id.driving_black_layer).getAlpha() != 0)
            return;

        if (rootLayout.findViewById(R.id.alpha_layer).getVisibility() == View.VISIBLE)
            hideAddDriverPanel();
        else {
            AnimationUtil.fadeIn(rootLayout.findViewById(
                    DriverSetting.loadInstance(activity).isCarLocked() ? R.id.constraintLayout_btn_open : R.id.constraintLayout_btn_save),
                                 activity);

            // A locked car is unlocked: over bluetooth when useBluetooth is set and the client
            // reports "ON" with permission granted, through the bluetooth dialog when it is off,
            // and through the presenter otherwise. An unlocked car goes on to the return-key step.
            if (DriverSetting.loadInstance(activity).isCarLocked()) {
                if (useBluetooth) {
                    if (bleClient != null && bleClient.getState().equals("ON")) {
                        if (AppUtil.checkBluetoothPermission(activity, bleClient)) {
                            analytics.logEvent("Bluetooth_Connect", 0, "");
                            handleIturan();
                        }
                    } else {
                        analytics.logEvent("Bluetooth_Connect", 1, "Bluetooth off");
                        showBluetoothDialog();
                    }
                } else
                    onClickUnlock();
            } else {
                if (parentListener != null)
                    parentListener.goToReturnKey();
                AnalyticsEvents.logLockDoors(activity);
            }
        }
    }

    /**
     * Makes sure DriverSetting holds a car, copying the field into it when it is empty. If there
     * is still no car, a scan starts and a general error shows. Otherwise the key is requested
     * with the user's token and the formatted car id, and onIturanSuccess then continues with
     * connectIturan.
     */
    public void handleIturan() {
        logDebug("handleIturan");
        if (DriverSetting.loadInstance(activity).getCar() == null) {
            DriverSetting.loadInstance(activity).setCar(car);
        }

        if (DriverSetting.loadInstance(activity).getCar() == null) {
            analytics.startScan();
            showErrorDialog(activity.getString(R.string.general_error), null, null);
        } else {
            showProgress(activity);
            analytics.sendKey(activity.user.getAuthToken(),
                                        DriverSetting.loadInstance(activity).getCar().getFormattedCarId(false));
        }
    }

    /**
     * While the add-driver overlay is visible, a toggle only closes that panel and marks the panel
     * as open, without applying any constraint set.
     */
    public void toggleBottomPanel() {
        if (rootLayout.findViewById(R.id.alpha_layer).getVisibility() == View.VISIBLE) {
            rootLayout.findViewById(R.id.driving_days).setVisibility(View.GONE);
            hideAddDriverPanel();
            isPanelClosed = false;
        } else {
            //Animate the transition between the closed and open layouts
            if (isPanelClosed) {
                transitionLayout.findViewById(R.id.img_nav).setVisibility(View.VISIBLE);
                openConstraints.applyTo(transitionLayout);
            } else {
                hideMoreActions();
                transitionLayout.findViewById(R.id.img_nav).setVisibility(View.GONE);
                closedConstraints.applyTo(transitionLayout);
            }

            animateLayoutChange(transitionLayout, activity != null ? activity.getResources().getInteger(R.integer.cheange_bounds_duration) : 1000);

            logDebug("driving swap. Close: " + isPanelClosed);

            isPanelClosed = !isPanelClosed;
            if (activity != null)
                updateTimerLabels(timerHasSeparator);
        }

        //Disable blackOnlyLayer
        rootLayout.findViewById(R.id.driving_black_layer).setClickable(false);

        transitionLayout.findViewById(R.id.img_gps).setVisibility(View.GONE);
        rootLayout.findViewById(R.id.imgb_more).setBackgroundResource(2131231145);
        rootLayout.findViewById(R.id.driving_doors_are_open_btn)
                  .setVisibility(doorsOpen ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.address)
                  .setVisibility(doorsOpen ? View.INVISIBLE : View.VISIBLE);

        setDoorsLockedMode(DriverSetting.loadInstance(activity).isCarLocked());
        if (activity != null)
            ((TextView) rootLayout.findViewById(R.id.tv_more))
                    .setTextColor(activity.getResources().getColor(R.color.white));

    }

    /**
     * Flips the visibility of the driver list and keeps the overlay in step with it.
     * showAddDriverPanel runs either way. A horizontal layout manager and the current
     * driversAdapter are attached on every call, so the adapter must be built first.
     */
    public void toggleAddDriverList() {
        RecyclerView addAdditionalDriver_root = rootLayout.findViewById(R.id.addAdditionalDriver_root);
        addAdditionalDriver_root.setVisibility(addAdditionalDriver_root.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.alpha_layer)
                  .setVisibility((addAdditionalDriver_root.getVisibility() == View.VISIBLE) ?
                                 View.VISIBLE :
                                 View.GONE);

        showAddDriverPanel();

        addAdditionalDriver_root.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        addAdditionalDriver_root.setAdapter(driversAdapter);
    }

    /**
     * Binds views and listeners; it needs rootLayout and analytics from onCreateView. It runs again from
     * onRentalStatusReceived when the car first arrives, so every step repeats, including a new
     * connectionManager and another startRentWidgetService call.
     */
    public void initViews() {
        transitionLayout = (ConstraintLayout) rootLayout.findViewById(R.id.layout);

        // closedConstraints is built from the layout inflated in onCreateView and openConstraints from
        // fragment_driving_open. toggleBottomPanel picks one of them by isPanelClosed.
        closedConstraints.clone(transitionLayout);
        openConstraints.clone(activity, R.layout.fragment_driving_open);

        // Both flags are false when getArguments() is null, and parkingStationType 1 counts as TLV. They
        // must be set before setupTlvStateButtons, updateCarImage and updateCarInfo, which read
        // them.
        isFutureReservation = getArguments() != null && getArguments().getBoolean("isFutureReservationAllowed");
        isTlv = getArguments() != null && getArguments().getInt("parkingStationType")==1;

        rootLayout.findViewById(R.id.imgb_more).setContentDescription("button more actions. This button allows you to display additional action buttons");
        rootLayout.findViewById(R.id.tv_more).setContentDescription("button more actions. This button allows you to display additional action buttons");

        findParentListener();
        initConnectionManager();
        startRentWidgetService();
        if (isFutureReservation){
            setupTlvStateButtons();
        }
        setupSwapViewButtons();
        setupBottomButtons();
        setupEndRentalButtons();

        updateCarImage();
        updateCarInfo();
        // The presenter's scan starts on every run of initViews, including the second run when the
        // car arrives.
        analytics.startScan();
        transitionLayout.findViewById(R.id.img_gps).setVisibility(View.GONE);

    }

    /**
     * getParentFragment returns null when the fragment sits directly in an activity, and the cast
     * then gives null. A parent of another type throws ClassCastException, which is only logged
     * and leaves the previous value in place.
     */
    public void findParentListener() {
        Fragment parentFragment = getParentFragment();
        try {
            parentListener = (PopupManager) parentFragment;
        } catch (final ClassCastException e) {
            Log.d(this.getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The closed layout is inflated here, and initViews clones it into closedConstraints.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_driving_close, container, false);
        analytics = new UnlockPresenter(this);
        // Decided from the car stored in DriverSetting at this moment. A car that arrives later
        // through onRentalStatusReceived doesn't change it, and bleClient is created only in the
        // true case.
        useBluetooth = DriverSetting.getOrCreateInstance().getCar() != null
                && DriverSetting.getOrCreateInstance().getCar().isTelematicsIntegrated();
        if (useBluetooth)
            bleClient = new BleClient(activity);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Bluetooth is disconnected only when a client was created in onCreateView.
     */
    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        super.onDestroy();
        if (connectionManager != null)
            connectionManager.stop();
        if (useBluetooth && bleClient != null)
            bleClient.disconnect();
    }

    /**
     * The parameter car shadows the field: true navigates to the car's reported location, parsed
     * from strings, and false to the parking spot. The field is still used for the station name in
     * the analytics call.
     */
    public void navigateToCar(boolean car) {
        try {
            double latitude;
            double longitude;
            if (car) {
                latitude = Double.parseDouble(rentalStatusData.getCar().getCarLocationLatitude());
                longitude = Double.parseDouble(rentalStatusData.getCar().getCarLocationLongitude());
            } else {
                latitude = rentalStatusData.getParkingSpot().getLatitude();
                longitude = rentalStatusData.getParkingSpot().getLongitude();
            }

            LatLng destination = new LatLng(latitude, longitude);
            logDebug("navigation: to" + destination.latitude + ":" + destination.longitude);

            AnalyticsEvents.logLocationEvent(activity, car?"rent_car_locate_click":"return_place_click" ,
                                             this.car.getParkingStationName(),
                                             DriverSetting.getOrCreateInstance().getCar().isParkingStationTypeOneOrThree() ?
                                                     "share-hour" :
                                                     isTlv ? "tlv" : "share",
                                             MainActivity.showOnlyPrivateLabels,
                                             activity.user.getCrmGuid());

            // Builds a geo URI with the point repeated as the query, for example
            // "geo:32.1,34.8?q=32.1,34.8", and offers it through a chooser.
            String uri = "geo:" + destination.latitude + "," + destination.longitude + "?q=" + destination.latitude + "," + destination.longitude;
            startActivity(Intent.createChooser(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)),
                                          activity.getString(R.string.fragment_driving_open_google_maps_intent_title)));

        } catch (ActivityNotFoundException e) {
            if (activity != null)
                showToast(activity.getString(R.string.error_no_map_app));
        } catch (Exception e) {
            if (activity != null)
                showToast(activity.getString(R.string.error_navigation));
        }
    }

    public void onRentalStatusReceived(RentalStatus rentalStatus) {
        rentalStatusData = rentalStatus.getData();

        // The agreement end time feeds returnDateText before anything reads it further down.
        if (rentalStatusData.getAgreementStatus() != null)
            returnDateText = rentalStatusData.getAgreementStatus().getEndTime();

        // Only the first status that carries a car stores it and runs initViews again. Later
        // statuses keep the car already held.
        if (car == null && rentalStatusData.getCar() != null) {
            car = rentalStatusData.getCar();

            DriverSetting.getOrCreateInstance().setCar(car);

            initViews();
        }

        // A missing door status or status 0 sends the user to the return-key step. Without a
        // parent listener the user sees a general error and the app restarts.
        if (rentalStatusData.getDoorStatus() == null || rentalStatus.getStatus() == 0){
            if (parentListener!=null)
                parentListener.goToReturnKey();
            else {
                if (activity != null) {
                    showToast(activity.getString(R.string.general_error));
                    activity.restartApp(activity);
                }
            }
        }

        else {
            updateReturnDateLabel(returnDateText);

            setDoorsLockedMode(DriverSetting.getOrCreateInstance().isCarLocked());

            if (rentalStatusData.getCar() != null && DriverSetting.getOrCreateInstance().getCar()!=null) {
                // Copies the starting kilometres into the stored car, and the parking spot name
                // when no address is stored yet, so the mileage dialog and the address label have
                // values.
                if (rentalStatusData.getAgreementStatus() != null)
                    DriverSetting.loadInstance(activity).getCar().setCurrentKm(rentalStatusData.getAgreementStatus().getStartingKm());
                if (DriverSetting.getOrCreateInstance().getCar().getParkingSpotAddress() == null) {
                    DriverSetting.getOrCreateInstance().getCar().setParkingSpotAddress(rentalStatusData.getCar().getParkingSpotName());
                    ((TextView) rootLayout.findViewById(R.id.parking_address)).setText(car.getParkingSpotAddress());
                }
            }
        }
    }

    /**
     * Logs the token of pendingDriver, or an empty string when there is none, and then shows the
     * general error message.
     */
    public void onDeleteDriverError(String error) {
        dismissProgressDialog();
        analytics.logEvent("Delete_Additional_Driver", 1, "Driver token: " + (pendingDriver != null ? pendingDriver.getDriverToken() : "") + ", Error: " + error);

        showErrorDialog(MyApp.generalErrorMessage, "", null);
    }

    /**
     * Reloads the car before logging the failure. The server's error text itself is shown in the
     * dialog.
     */
    public void onChangeReturnDateError(String error) {
        dismissProgressDialog();
        car = DriverSetting.loadInstance(activity).getCar();
        AnalyticsEvents.logEventWithFailure(activity,
                                            "change_return_date_failed",
                                            car != null ? car.getParkingStationName() : "car null",
                                            DriverSetting.getOrCreateInstance().getCar()
                                                         .isParkingStationTypeOneOrThree() ? "share-hour" : isTlv ? "tlv" : "share",
                                            error,
                                            MainActivity.showOnlyPrivateLabels,
                                            activity.user.getCrmGuid());
        showErrorDialog(error, null, null);
    }

    /**
     * Removes the row chosen in onDriverDelete, with a bounds check in case the list shrank. If
     * only the placeholder is left, it is dropped too and the panel closes, leaving the list
     * empty; onActivityResult re-adds it with the next added driver.
     */
    public void onDeleteDriverSuccess(String additionalDriverToken) {
        dismissProgressDialog();
        logDebug("position: " + selectedDriverPosition);
        analytics.logEvent("Delete_Additional_Driver", 0, "Driver token: " + additionalDriverToken);
        if (additionalDrivers.size() > selectedDriverPosition)
            additionalDrivers.remove(selectedDriverPosition);
        if (additionalDrivers.size() == 1) {
            additionalDrivers.remove(0);
            hideAddDriverPanel();
        }
        driversAdapter.notifyDataSetChanged();

    }

    /**
     * The argument isn't shown; the user sees the fixed navigation error text.
     */
    public void onNavigationError(String s) {
        if (activity != null)
            showToast(activity.getString(R.string.error_navigation));

    }

    /**
     * The logged count includes the placeholder row. The toast needs a non-null activity.
     */
    public void onAdditionalDriverError(String error) {
        dismissProgressDialog();
        analytics.logEvent("Get_Additional_Driver", 1,
                           "Number of drivers: " + additionalDrivers.size() + ", Error: " + error);
        Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The loaded drivers are appended after the placeholder row. With none loaded, the add-driver
     * flow starts at once, so the panel doesn't open with only the placeholder in it.
     * driversAdapter must already exist.
     */
    public void onAdditionalDriversLoaded(List<AdditionalDriver> additionals) {
        dismissProgressDialog();
        additionalDrivers.addAll(additionals);
        driversAdapter.notifyDataSetChanged();
        analytics.logEvent("Get_Additional_Driver", 0, "Number of drivers: " + additionals.size());

        if (additionals.size() == 0) {
            if (activity != null)
                startAddDriverFlow();
        } else
            toggleAddDriverList();
    }

    public void onUnlockCarError(String error) {
        onUnlockCarFailure(error);
    }

    /**
     * Logs the failure with "BT" when bluetooth is in use and a cellular label otherwise. car must
     * be non-null.
     */
    public void onUnlockCarFailure(String error) {
        logDebug("onUnLockCarError= " + error);
        dismissProgressDialog();

        AnalyticsEvents.logTelematicsClick(activity,
                                           "open_doors_failed",
                                           car.getParkingStationName(),
                                           useBluetooth ? "BT" : "סלולר",
                                           DriverSetting.getOrCreateInstance()
                                                        .getCar().isParkingStationTypeOneOrThree() ?
                                                   "share-hour" :
                                                   isTlv ? "tlv" : "share",
                                           error,
                                           activity != null ? activity.user.getCrmGuid() : "",
                                           MainActivity.showOnlyPrivateLabels);

        // The UI is updated on the main thread. The open button stays visible, doorsOpen is set,
        // and the "doors are open" button takes the place of the address.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.buildNeutralDialog(error, true);
                setDoorsLockedMode(true);
                doorsOpen = true;
                rootLayout.findViewById(R.id.address).setVisibility(View.INVISIBLE);
                rootLayout.findViewById(R.id.driving_doors_are_open_btn).setVisibility(View.VISIBLE);
                rootLayout.findViewById(R.id.driving_doors_are_open_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on that button undoes the state and treats the car as unlocked
                        // through onUnlockCarSuccess. It then shows a progress dialog for two
                        // seconds; onUnlockCarSuccess dismisses any earlier dialog before this one
                        // appears.
                        doorsOpen = false;
                        rootLayout.findViewById(R.id.driving_doors_are_open_btn).setVisibility(View.INVISIBLE);
                        rootLayout.findViewById(R.id.address).setVisibility(View.VISIBLE);
                        onUnlockCarSuccess();
                        showProgress(activity);
                        new Handler().postDelayed(() -> dismissProgressDialog(), 2000);
                    }
                });
            }
        });
    }

    /**
     * Switches the buttons to the unlocked state and stores the unlocked flag in DriverSetting
     * before logging.
     */
    public void onUnlockCarSuccess() {
        logDebug("onUnLockCarSuccess");
        dismissProgressDialog();

        setDoorsLockedMode(false);
        DriverSetting.loadInstance(activity).setCarLocked(activity, false);

        AnalyticsEvents.logTelematicsClick(activity,
                                           "open_doors_success",
                                           car.getParkingStationName(),
                                           useBluetooth ? "BT" : "סלולר",
                                           DriverSetting.getOrCreateInstance()
                                                        .getCar().isParkingStationTypeOneOrThree() ?
                                                   "share-hour" :
                                                   isTlv ? "tlv" : "share",
                                           null,
                                           activity != null ? activity.user.getCrmGuid() : "",
                                           MainActivity.showOnlyPrivateLabels);

        // When the "do not show find key" preference is true, the take-key screen is skipped.
        if (activity != null
                && activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean("do not show find key", false))
            return;
        if (parentListener != null)
            parentListener.showFragment(new TakeKeyFragment(getArguments() != null && getArguments().getBoolean("isTlv")), false);
    }

    /**
     * The arguments pass through in order: iturToken becomes connectIturan's btId, and btId
     * becomes its btCode.
     */
    public void onIturanSuccess(String iturToken, String btId, int btType) {
        logDebug("onIturanSuccess");
        connectIturan(iturToken, btId, btType);
    }

    /**
     * Results are command codes plus 1000, written as strings. The unblock-vehicle code leads to
     * the server unlock-doors step, and the unlock-doors code completes the unlock. This carries
     * on the chain that connectIturan hands to sendPositiveApiAction.
     */
    public void handleBleCommandCode(String result) {
        if (result.equals("" + (BleCommands.UNBLOCK_VEHICLE.getCode() + 1000)))
            sendPositiveApiAction("" + (BleCommands.UNLOCK_DOORS.getCode() + 1000));
        else if (result.equals("" + (BleCommands.UNLOCK_DOORS.getCode() + 1000)))
            onUnlockCarSuccess();
    }

    public void onIturanFailure(String result) {
        logDebug("onIturanFailure. " + result);
        dismissProgressDialog();
        activity.buildNeutralDialog(result, true);
    }

    /**
     * "NONE" means the date can't be changed: an error dialog shows and the picker is closed by
     * clicking its close button, whose handler exists only once openDatePicker has run.
     */
    public void onReturnDateReceived(String returnDate, String resultStatus) {
        if (resultStatus.equalsIgnoreCase("NONE")) {
            activity.buildNeutralDialog(getString(R.string.error_date_extra), true);
            rootLayout.findViewById(R.id.date_picker)
                      .findViewById(R.id.closeBtn).performClick();
        } else
            this.maxDate = returnDate == null ? "2099-06-30T00:00:00.000" : returnDate;
    }

    /**
     * returnDateText is set before the close button is clicked, because the close handler rebuilds
     * selectedDate from it. The picker fields are then filled again from the new date.
     */
    public void onChangeReturnDateSuccess(String returnDateIso) {
        returnDateText = returnDateIso;
        dismissProgressDialog();
        car = DriverSetting.loadInstance(activity).getCar();
        AnalyticsEvents.logEventWithFailure(activity,
                                            "change_return_date_success",
                                            car.getParkingStationName(),
                                            DriverSetting.getOrCreateInstance().getCar()
                                                         .isParkingStationTypeOneOrThree() ? "share-hour" : isTlv ? "tlv" : "share",
                                            null,
                                            MainActivity.showOnlyPrivateLabels,
                                            activity.user.getCrmGuid());

        rootLayout.findViewById(R.id.date_picker)
                  .findViewById(R.id.closeBtn).performClick();

        updateReturnDateLabel(returnDateIso);
        parseReturnDate(returnDateIso.concat("Z"));
    }

    /**
     * Marks the driver confirmed in the agreement dialog and redraws the list.
     */
    public void markPendingDriverVerified(String result) {
        dismissProgressDialog();
        if (pendingDriver != null)
            pendingDriver.setInAgreement(true);

        driversAdapter.notifyDataSetChanged();
    }

    /**
     * The general message is shown whatever text is passed.
     */
    public void showErrorMessage(String message) {
        dismissProgressDialog();
        showErrorDialog(MyApp.generalErrorMessage, "", null);
    }

    public void showMessage(String message) {}

    /**
     * Converts to "dd/MM/yyHH:mm", for example "14/03/2518:30". The first 8 characters are the
     * date and the rest is the time. A null result or one of 9 characters or fewer leaves every
     * field unchanged. Both flags are set, so the next button starts enabled.
     */
    public void parseReturnDate(String returnDate) {
        String s = DateUtil.convertIsoToString(returnDate, "dd/MM/yyHH:mm");
        if (s == null || s.length() <= 9)
            return;
        selectedDate = s.substring(0, 8);
        selectedMillis = DateUtil.parseDate(s, "dd/MM/yyHH:mm");

        TextView tlvDateChoose = (TextView) rootLayout.findViewById(R.id.tlv_date_choose_date_btn);
        tlvDateChoose.setText(selectedDate);
        ((TextView) rootLayout.findViewById(R.id.tlv_date_choose_time_btn)).setText(s.substring(8));
        dateSelected = true;
        timeSelected = true;
    }

    /**
     * Nothing opens when the car's group has no packages. The lookup gets -1 as station type when
     * getArguments() is null, but the title check uses 0; type 1 reads the "_TLV" title key from remote
     * config.
     */
    public void showPricelistDialog() {
        List pricePackages = BaseFragment.getPricePackages(car.getGroupName(),
                                                           getArguments() != null ? getArguments().getInt(
                                                                   "parkingStationType") : -1);
        if (pricePackages.isEmpty())
            return;

        final View    view   = activity.getLayoutInflater().inflate(R.layout.dialog_pricelist, null);

        Drawable markerDrawable = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(), isTlv);
        ((ImageView) view.findViewById(R.id.img_car))
                .setImageDrawable(markerDrawable);
        int parkingStationType = (getArguments() != null ? getArguments().getInt("parkingStationType") : 0);
        String resource = "pricelist_popup_title";
        if (parkingStationType == 1)
            resource += "_TLV";
        String content = MyApp.appSettings.getConfig().getSetting(resource);
        ((TextView) view.findViewById(R.id.dialog_pricelist_subtitle)).setText(content);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);

        // The dialog takes 80% of the screen in each direction, for example 864 by 1872 pixels on
        // a 1080 by 2340 screen.
        int width  = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.80);
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowSlideUpDown;
        dialog.show();

        view.findViewById(R.id.closeBtn)
            .setOnClickListener(v -> dismissPricelistDialog(dialog, v));
        view.findViewById(R.id.dialog_pricelist_btn)
            .setOnClickListener(v -> dismissPricelistButtonDialog(dialog, v));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_pricelist_rv);
        recyclerView.setAdapter(new PriceListAdapter(activity, pricePackages, true));
    }

    public static void dismissPricelistDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    public static void dismissPricelistButtonDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * beginDelayedTransition records the current bounds, and the change already made to the layout
     * is then animated on the next layout pass. Callers apply their change and call this in the
     * same frame.
     */
    public void animateLayoutChange(ViewGroup layout, int duration) {
        Transition transition = new ChangeBounds();
        transition.setInterpolator(new OvershootInterpolator());
        transition.setDuration(duration);
        TransitionManager.beginDelayedTransition(layout, transition);
    }

    public void openDatePicker(String returnDateText) {
        // The car image and the date and time fields are filled from the current return date
        // before the picker shows, so both buttons start with values.
        updateCarImage();
        parseReturnDate(returnDateText);


        rootLayout.findViewById(R.id.date_picker).setVisibility(View.VISIBLE);
        activity.getWindow().getAttributes().windowAnimations = R.style.WindowSlideUpDown;
        rootLayout.findViewById(R.id.tlv_date_icon_small).setVisibility(View.VISIBLE);


        TextView title = (TextView) rootLayout.findViewById(R.id.car_collection_tlv_date_picker_title);
        title.setText(activity.getString(R.string.fragment_driving_tlv_picker_title));
        timePicker = (NumberPicker) rootLayout.findViewById(R.id.tlv_date_number_picker);
        Button nextButton = (Button) rootLayout.findViewById(R.id.tlv_date_next_btn);
        nextButton.setText(activity.getString(R.string.continue_));
        // The next button is enabled only when both the date and the time are set.
        setViewEnabled(nextButton, dateSelected && timeSelected);
        rootLayout.findViewById(R.id.change_return_date_alpha_layer).setVisibility(View.VISIBLE);
        AnimationUtil.animateAlpha(rootLayout.findViewById(R.id.change_return_date_alpha_layer), 0, 1, 300);

        rootLayout.findViewById(R.id.tlv_date_choose_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the date again clears dateSelected, so the next button's first branch
                // confirms the calendar choice.
                dateSelected         = false;
                setupDatePickerButton(nextButton);
                setupViewsVisibilityForTlv(false, true, false);
            }
        });
        rootLayout.findViewById(R.id.tlv_date_choose_time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time can be chosen only after a date is confirmed.
                if (dateSelected) {
                    timeSelected = false;
                    setupTimePickerButton(nextButton);
                    setupViewsVisibilityForTlv(false, false, true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dateSelected) {
                    dateSelected       = true;
                    setupViewsVisibilityForTlv(true, false, false);
                    setViewEnabled(nextButton, true);
                    setViewEnabled(rootLayout.findViewById(R.id.tlv_date_choose_time_btn), true);
                    ((TextView) rootLayout.findViewById(R.id.tlv_date_choose_date_btn)).setText(selectedDate);
                    String title = activity.getString(R.string.fragment_driving_tlv_picker_title);
                    ((TextView) rootLayout.findViewById(R.id.car_collection_tlv_date_picker_title))
                            .setText(title);

                    // When the confirmed day is today or the day of maxDate, the time is cleared
                    // and the next button disabled, so the user must pick a time inside that day's
                    // narrower range. The pattern used here becomes "yyyy-MM-dd'T'HH:mm:ss.sss".
                    if (DateUtil.isSameDay(selectedMillis, new Date().getTime()) ||
                            DateUtil.isSameDay(selectedMillis,
                                               DateUtil.parseDate(maxDate, "yyyy-MM-dd'T'HH:mm:ss'Z'".replace("'Z'", ".sss"))))
                    {
                        timeSelected = false;
                        ((TextView) rootLayout.findViewById(R.id.tlv_date_choose_time_btn)).setText("");
                        setViewEnabled(nextButton, false);
                    }

                    nextButton.setText(activity.getString(R.string.continue_));
                } else if (!timeSelected) {
                    // The picker's value is treated as 1-based: value 1 reads displayed entry 0.
                    String time = timePicker.getDisplayedValues()[timePicker.getValue() - 1];
                    selectTime(time, nextButton);

                } else {
                    // A time of "00:00" is saved only after the user confirms the warning dialog;
                    // any other time is saved at once.
                    if (timePicker.getDisplayedValues()[timePicker.getValue() - 1].equals("00:00"))
                    {
                        showTimeErrorDialog((dialog, which) ->  {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setupViewsVisibilityForTlv(true, false, false);
                                saveReturnDate(DateUtil.formatIsoFromMillis(selectedMillis));
                                AnimationUtil.fadeOut(rootLayout.findViewById(R.id.alpha_layer), 500, true);
                            }
                        });

                    }
                    else {
                        setupViewsVisibilityForTlv(true, false, false);
                        saveReturnDate(DateUtil.formatIsoFromMillis(selectedMillis));
                        AnimationUtil.fadeOut(rootLayout.findViewById(R.id.alpha_layer), 500, true);

                    }
                }
            }
        });

        rootLayout.findViewById(R.id.date_picker).findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtil.animateAlpha(rootLayout.findViewById(R.id.change_return_date_alpha_layer), 1, 0, 300);
                setupViewsVisibilityForTlv(true, false, false);
                rootLayout.findViewById(R.id.date_picker).setVisibility(View.GONE);
                rootLayout.findViewById(R.id.tlv_date_icon_small).setVisibility(View.GONE);
                // Closing throws away the unsaved choice and rebuilds selectedDate and its label
                // from returnDateText. If that can't be converted, the failure is logged and a
                // toast shows.
                selectedDate = DateUtil.convertIsoToString(DrivingFragment.this.returnDateText, "dd/MM/yy");

                if (selectedDate == null) {
                    analytics.logEvent("DATE_PICKER_SELECT_ERROR",
                                       1,
                                       "End time: "
                                               + (rentalStatusData != null ? rentalStatusData.getAgreementStatus().getEndTime() :
                                                          "null") + ", " + DrivingFragment.this.returnDateText);
                    if (activity != null)
                        showToast(activity.getString(R.string.error_try_later));
                } else {
                    selectedMillis = DateUtil.parseDate(selectedDate, "dd/MM/yy");
                    // The parts of "dd/MM/yy" go to formatDate in reverse order: "14/03/25"
                    // becomes formatDate(25, 3, 14).
                    returnDateLabel = formatDate(Integer.parseInt(selectedDate.split("/")[2]),
                                                 Integer.parseInt(selectedDate.split("/")[1]),
                                                 Integer.parseInt(selectedDate.split("/")[0]));
                }
            }
        });
    }

    public void setupDatePickerButton(Button nextButton) {
        setViewEnabled(nextButton,true);
        nextButton.setText(activity.getString(R.string.continue_));
        String title = activity.getString(R.string.fragment_driving_tlv_date_picker_title);
        ((TextView) rootLayout.findViewById(R.id.car_collection_tlv_date_picker_title))
                .setText(title);

        // Keeps an earlier selection, or today as "dd/MM/yy" when there is none. selectedMillis
        // starts from the current return time, with "Z" appended, or from now.
        selectedDate = selectedDate != null ? selectedDate : DateUtil.formatMillis(new Date().getTime(), "dd/MM/yy");
        selectedMillis = returnDateText != null ? DateUtil.parseIsoDate(returnDateText.concat("Z")) : new Date().getTime();
        returnDateLabel = formatDate(Integer.parseInt(selectedDate.substring(6)), Integer.parseInt(selectedDate.substring(3, 5)), Integer.parseInt(selectedDate.substring(0, 2)));

        CalendarView calendarView = (CalendarView) rootLayout.findViewById(R.id.tlv_date_calendar);
        // The minimum is reset to 0 before it is set to 30 minutes (1800000 ms) after
        // selectedMillis. The maximum comes from maxDate, or Long.MAX_VALUE while that is unset.
        calendarView.setMinDate(0);
        calendarView.setMinDate(selectedMillis + 1800000);
        calendarView.setMaxDate(maxDate == null ? Long.MAX_VALUE : DateUtil.parseDate(maxDate, "yyyy-MM-dd'T'HH:mm:ss.sss"));
        calendarView.setDate(DateUtil.parseDate(selectedDate, "dd/MM/yy"));
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // Builds "dd/MM/yy" from the calendar's 0-based month, so 14 March 2025 becomes
                // "14/03/25". The time part is whatever follows "T" in returnDateText, or "00:00"
                // when there is none.
                selectedDate = String.format(Locale.getDefault(), "%02d/%02d/%02d", dayOfMonth, month + 1, year - 2000);
                String time = returnDateText.contains("T") ? returnDateText.split("T")[1] : "00:00";
                selectedMillis = DateUtil.parseDate(selectedDate + time, "dd/MM/yyHH:mm");
                returnDateLabel = formatDate(year, month + 1, dayOfMonth);
            }
        });
    }

    /**
     * selectedDate must be set, since the label falls back to substrings of it.
     */
    public void setupTimePickerButton(Button nextButton) {
        setViewEnabled(nextButton, true);
        nextButton.setText(activity.getString(R.string.continue_));
        if (returnDateLabel == null)
            returnDateLabel = formatDate(Integer.parseInt(selectedDate.substring(6)), Integer.parseInt(selectedDate.substring(3, 5)), Integer.parseInt(selectedDate.substring(0, 2)));
        TextView title = (TextView) rootLayout.findViewById(R.id.car_collection_tlv_date_picker_title);
        title.setText(activity.getString(R.string.fragment_driving_tlv_time_picker_title));
        ((TextView) rootLayout.findViewById(R.id.date_picker).findViewById(R.id.tlv_date_number_picker_title)).setText(returnDateLabel);

        // The time range depends on the day. On a day that is both the current return day and the
        // max day, it runs from the selected time to maxDate's time. On the return day alone it
        // runs from the return time to 23:30, on the max day alone from 00:00 to maxDate's time,
        // and on any other day from 00:00 to 23:30.
        if (selectedDate.equals(DateUtil.convertIsoToString(returnDateText, "dd/MM/yy")) && selectedDate.equals(DateUtil.convertIsoToString(maxDate, "dd/MM/yy")))
            SlotUtils.setTimeRange(timePicker, DateUtil.formatMillis(selectedMillis, "HH:mm"), DateUtil.convertDateFormat(maxDate,"yyyy-MM-dd'T'HH:mm:ss.sss" , "HH:mm"));
        else if (selectedDate.equals(DateUtil.convertIsoToString(returnDateText, "dd/MM/yy")))
            SlotUtils.setTimeRange(timePicker, DateUtil.convertIsoToString(returnDateText, "HH:mm"), "23:30");
        else if (selectedDate.equals(DateUtil.convertIsoToString(maxDate, "dd/MM/yy")))
            SlotUtils.setTimeRange(timePicker, "00:00", DateUtil.convertDateFormat(maxDate, "yyyy-MM-dd'T'HH:mm:ss'Z'".replace("Z", ".000"), "HH:mm"));
        else
            SlotUtils.setTimeRange(timePicker, "00:00", "23:30");
    }

    public void selectTime(String time, Button nextButton) {
        timeSelected = true;
        setupViewsVisibilityForTlv(true, false, false);
        // Date and time are joined with no separator, so "14/03/25" and "18:30" become
        // "14/03/2518:30", which matches the pattern.
        selectedMillis = DateUtil.parseDate(selectedDate + time, "dd/MM/yyHH:mm");
        ((TextView) rootLayout.findViewById(R.id.tlv_date_choose_time_btn)).setText(time);
        String title = activity.getString(R.string.fragment_driving_tlv_date_picker_title);
        ((TextView) rootLayout.findViewById(R.id.car_collection_tlv_date_picker_title))
                .setText(title);
        nextButton.setText(activity.getString(R.string.continue_));
    }

    /**
     * Future reservations show the return date in place of distance and fuel, and other rentals
     * show the reverse. "%1" in the template gets the date and "%2" the time, for example
     * "14/03/25" and "18:30".
     */
    public void updateReturnDateLabel(String returnDate) {
        rootLayout.findViewById(R.id.parking_return_date).setVisibility(isFutureReservation ? View.VISIBLE : View.GONE);
        rootLayout.findViewById(R.id.parking_distance).setVisibility(isFutureReservation ? View.GONE : View.VISIBLE);
        rootLayout.findViewById(R.id.parking_feul).setVisibility(isFutureReservation ? View.GONE : View.VISIBLE);
        logDebug("isFutureReservationAllowed: " + isFutureReservation);
        if (isFutureReservation) {
            String formatted = DateUtil.convertIsoToString(returnDate, "dd/MM/yyHH:mm");
            if (activity != null && formatted != null && formatted.length() > 9) {
                String text = activity.getString(R.string.fragment_driving_tlv_return_date)
                                      .replace("%1", formatted.substring(0, 8)).replace("%2", formatted.substring(8));
                ((TextView) rootLayout.findViewById(R.id.parking_return_date)).setText(text);
            }
        }
    }

    /**
     * Goes through runOnUiThread so callers off the main thread can use it. Without an activity
     * nothing changes. Exactly one of the two end-rental buttons ends up visible.
     */
    public void setDoorsLockedMode(boolean isLocked) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug("setDoorsLockedMode. isLocked: " + isLocked);
                    rootLayout.findViewById(R.id.constraintLayout_btn_save).setVisibility(isLocked ? View.GONE : View.VISIBLE);
                    rootLayout.findViewById(R.id.constraintLayout_btn_open).setVisibility(isLocked ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * The language check picks the axis of the scale animation. While the panel is open, the
     * add-driver button is raised to elevation 12 so it sits above the overlay.
     */
    public void showAddDriverPanel() {
        if (LocaleUtil.isLtrLanguageWithDefault(activity, "he"))
            AnimationUtil.scaleVertical(rootLayout.findViewById(R.id.addAdditionalDriver_root), 500, false);
        else
            AnimationUtil.scaleHorizontal(rootLayout.findViewById(R.id.addAdditionalDriver_root), 500, false);

        AnimationUtil.fadeIn(rootLayout.findViewById(R.id.alpha_layer), activity);
        rootLayout.findViewById(R.id.imgb_add_driver).setElevation(12);
    }

    public void hideAddDriverPanel() {
        if (LocaleUtil.isLtrLanguageWithDefault(activity, "he"))
            AnimationUtil.scaleHorizontal(
                    rootLayout.findViewById(R.id.addAdditionalDriver_root), 500, true);
        else
            AnimationUtil.scaleVertical(
                    rootLayout.findViewById(R.id.addAdditionalDriver_root), 500, true);
        // The overlay fades out, and the button's elevation goes back to the value from resources.
        AnimationUtil.fadeOut(rootLayout.findViewById(R.id.alpha_layer), 500, true);
        rootLayout.findViewById(R.id.imgb_add_driver).setElevation(activity.getResources().getDimension(R.dimen.elevation));
    }

    /**
     * The progress is dismissed by onDeleteDriverSuccess or onDeleteDriverError.
     */
    public void deleteAdditionalDriver(String driverToken, String authToken) {
        showProgress(activity);
        analytics.sendRequest(driverToken, authToken);
    }

    /**
     * which 4 is the turn-on choice: bluetoothRequested makes onResume retry endRental on return if the
     * adapter is then enabled. which 3 continues without turning bluetooth on, but still needs the
     * permission check. Any other value only dismisses.
     */
    public void showBluetoothDialog() {
        activity.showThreeButtonDialog(activity.getString(R.string.error_dialog_no_bluetooth),
                                       activity.getString(R.string.turn_on),
                                       activity.getString(R.string.continue_without),
                                       activity.getString(R.string.later),
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               if (which == 4) {
                                                   bluetoothRequested = true;
                                                   AppUtil.turnOnBluetooth(activity, bleClient);
                                               } else if (which == 3) {
                                                   if (AppUtil.checkBluetoothPermission(activity, bleClient))
                                                       handleIturan();
                                               }
                                           }
                                       }
                                                     );
    }

    public void showRemoveDriverDialog(AdditionalDriver driver) {
        PopupDialog dialog=new PopupDialog(activity,
                                  getString(R.string.bottom_layer_add_driver_remove_dialog_title),
                                  getString(R.string.bottom_layer_add_driver_remove_dialog_body).replace("%", driver.getFirstName() + " " + driver.getLastName()),
                                  getString(R.string.bottom_layer_add_driver_remove_dialog_button),
                                  getString(R.string.fragment_driving_open_dialog_btn_no),
                                  new PopupDialog.Listener() {
                                      @Override
                                      public void onPositive(PopupDialog dialog) {
                                          dialog.dismiss();

                                          deleteAdditionalDriver(driver.getDriverToken(), activity.user.getAuthToken());
                                      }

                                      @Override
                                      public void onNegative(PopupDialog dialog) {
                                          dialog.dismiss();
                                      }
                                  }
        );
        dialog.show();

    }

    public void showAddDriverToAgreementDialog(AdditionalDriver driver) {
        // The body text always comes from the "_tlv" resource, whatever the rental type.
        String dialogText = activity.getString(R.string.bottom_layer_add_driver_to_agreement_dialog_body_tlv);
        PopupDialog dialog = new PopupDialog(activity,
                                        getString(R.string.bottom_layer_add_driver_to_agreement_dialog_title),
                                        dialogText,
                                        getString(R.string.bottom_layer_add_driver_to_agreement_dialog_button),
                                        getString(R.string.fragment_driving_open_dialog_btn_no),
                                        new PopupDialog.Listener() {
                                            @Override
                                            public void onPositive(PopupDialog dialog) {
                                                dialog.dismiss();

                                                // The driver is remembered before the request, so
                                                // that markPendingDriverVerified can mark the same
                                                // driver afterwards.
                                                pendingDriver = driver;
                                                showProgress(activity);
                                                analytics.forwardPair(driver.getDriverToken(), activity.user.getAuthToken());
                                            }

                                            @Override
                                            public void onNegative(PopupDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }
        );
        dialog.show();

    }

    public Fragment bottomFragment;
    /**
     * Removes the more-actions fragment if one is held. commitAllowingStateLoss lets this run
     * after the state is saved without throwing, and the field is cleared so a second call does
     * nothing.
     */
    public void hideMoreActions() {
        if (bottomFragment != null) {
            getFragmentManager().beginTransaction()
                             .remove(bottomFragment)
                             .commitAllowingStateLoss();
            bottomFragment=null;
        }
    }

    /**
     * Sends a command string, the command code plus 1000, with the user's token and the formatted
     * car id, for the server to carry out.
     */
    public void sendPositiveApiAction(String command) {
        logDebug("sendActionWithPositiveApi. code:" + command);
        analytics.startUnlock(activity.user.getAuthToken(),
                                        DriverSetting.getOrCreateInstance().getCar().getFormattedCarId(false),
                                        command);
    }

    /**
     * Unlocks over bluetooth in three steps: connect, unblock vehicle, unlock doors. A failed step
     * falls back to sendPositiveApiAction for that same step, and handleBleCommandCode carries the
     * chain on from there. bleClient exists only when useBluetooth was true in onCreateView.
     */
    public void connectIturan(String btId, String btCode, int btType) {
        bleClient.connect(btId, btCode, activity.user.getAuthToken(), btType, new BleCallback() {
            @Override
            public void onResult(BleResult result) {
                logDebug("onIturanConnectSuccess. error code:" + result.code);
                // Codes 1005 and 2000 are handled like a usable connection
                if (result.code == 0 || result.code == 1005 || result.code == 2000) {
                    // Code 0 is logged as a success. Codes 1005 and 2000 go on to the commands too
                    // but are logged with outcome 1.
                    analytics.logEvent("Ituran_Connect", result.code == 0 ? 0 : 1, "error code: " + result.code);

                    bleClient.sendCommand(BleCommands.UNBLOCK_VEHICLE, new BleCallback() {
                        @Override
                        public void onResult(BleResult result) {
                            logDebug("onIturanSendCommandUnblockVehicle. error:" + result.code);
                            analytics.logEvent("Ituran_Unblock_Vehicle", result.code
                                    == 0 ? 0 : 1, "error: " + result.code);
                            // Each step calls super.onResult before it branches, so BleCallback's
                            // own handling runs first.
                            super.onResult(result);
                            if (result.code == 0) {
                                bleClient.sendCommand(BleCommands.UNLOCK_DOORS, new BleCallback() {
                                    @Override
                                    public void onResult(BleResult result) {
                                        logDebug("onIturanSendCommandUnlockDoors. error:" + result.code);
                                        analytics.logEvent("Ituran_Unlock_Doors", result.code
                                                == 0 ? 0 : 1, "error: " + result.code);
                                        super.onResult(result);
                                        if (result.code == 0)
                                            onUnlockCarSuccess();
                                        else
                                            sendPositiveApiAction("" + (BleCommands.UNLOCK_DOORS.getCode() + 1000));
                                    }
                                });
                            } else
                                sendPositiveApiAction("" + (BleCommands.UNBLOCK_VEHICLE.getCode() + 1000));
                        }

                    });
                } else {
                    analytics.logEvent("Ituran_Connect",1, "error code: " + result.code);
                    // When the connection fails and the measured distance is above the limit, a
                    // message with the distance in whole metres is sent through the presenter, for
                    // example 153.7 shown as 153. No server fallback is made in that case.
                    if (isWithinDistance()) {
                        String text = activity != null ? activity.getString(R.string.fragment_pop_up_unlock_close_distance) :
                                "הרכב נמצא % מטר ממך, לא ניתן לפתוח דלתות";
                        text = text.replace("%", "" + (int) distanceFromCar);
                        analytics.notifyUnlock("Temporary_Doors_Open", text);

                    } else {
                        // A distance of -1 from MapUtil.distanceBetween leads to the location
                        // message. Any other distance within the limit falls back to the server
                        // unblock step.
                        if (distanceFromCar == -1) {
                            if (activity != null)
                                analytics.notifyUnlock("Temporary_Doors_Open", activity.getString(R.string.fragment_pop_up_unlock_close_location));
                        } else
                            sendPositiveApiAction("" + (BleCommands.UNBLOCK_VEHICLE.getCode() + 1000));
                    }
                }
            }
        });
    }

    /**
     * The limit is 100 unless the "distanceFromCar" setting parses as a float; any exception, a
     * null setting included, keeps 100. The distance between DriverSetting's pickup and drop-off
     * locations is stored in distanceFromCar, and the result is true only when it is strictly
     * greater than the limit: 150 against 100 gives true, while -1 gives false.
     */
    public boolean isWithinDistance() {
        float distanceFromCarLimit = 100;
        try {
            distanceFromCarLimit = Float.parseFloat(MyApp.appSettings.getConfig()
                                                                .getSetting("distanceFromCar"));
        } catch (Exception e1) {
            logDebug("Config.KEY_DISTANCE_FROM_CAR ->NumberFormatException= " + e1.getMessage());
        }
        distanceFromCar = MapUtil.distanceBetween(DriverSetting.getOrCreateInstance().pickupLocation,
                                                  DriverSetting.getOrCreateInstance().dropoffLocation);
        return distanceFromCar > distanceFromCarLimit;
    }

}
