/*
 * Shows one parked car's details and drives its reservation flows: saving the car now, booking it
 * for a later slot, or, at an empty station, a waiting list or a switch to nearby stations.
 * onCreateView inflates the layout and calls initialize, which waits for the config, turns config
 * hour limits into milliseconds, reads the arguments and binds every button. Pickup and return
 * dates move through shared fields as "dd/MM/yy" strings plus epoch timestamps, driven by the
 * calendar, number picker and Next button. Gates (password, contract, vouchers, sign-up, category
 * choice) start activities whose request codes onActivityResult uses to resume. BookingPresenter
 * sends requests and the host hears about closing, paging and saved cars through
 * CarCollectionListener.
 */
package app.reservation;

import permissions.PermissionHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PriceListAdapter;
import app.vallevio.PasswordFragment;
import app.dialogs.PopupDialog;
import app.pricelist.BaseFragment;
import app.pricelist.PriceListFragment;
import app.presenter.booking.BookingPresenter;
import app.reservation2.ReserveTlvBookFragment;
import app.reservation2.ReserveTlvDoneFragment;
import app.util2.AnalyticsEvents;
import app.util2.AnimationUtil;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.IconResolver;
import app.util2.LocaleUtil;
import app.util2.SlotUtils;
import app.util2.TextHelper;

import com.google.android.gms.maps.model.LatLng;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.ChooseCarCategory.ChooseCarCategoryActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.sign_in.view.SignInActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.sign_up.payment_details.view.PaymentDetailsActivity;
import com.priberia.buzz_car.application.activities.sign_up.welcome.SignUpWelcomeActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.entities.Voucher;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.views.DayPicker.DatePickerDialog;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class ReserveCarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so one set is shared by every instance of this fragment.
     */
    public static Set selectedCategories = new HashSet<>();
    /**
     * Host listener installed by setCallback; receives close, paging, error, busy and saved-car
     * events.
     */
    public CarCollectionListener    callback;
    public ConstraintLayout         rootView;
    /**
     * Created lazily by showCalendar and reused on later calls; it is added as a child fragment
     * and removed again by the back button.
     */
    public DatePickerDialog         datePickerDialog;
    /**
     * Static, so shared across instances; showCalendar sets it back to true on every call.
     */
    public static boolean isFirstLoad = true;

    /**
     * The four date/time buttons are bound in bindDateButtons; their texts are joined, for example
     * "05/03/25" + "10:30", and parsed with "dd/MM/yyHH:mm".
     */
    public Button      pickupDateButton;
    public Button      pickupTimeButton;
    public Button      returnDateButton;
    public Button      returnTimeButton;
    public Button      nextButton;

    /**
     * showDateTimeSelection rebinds numberPicker to the one inside the two_dates_picker container;
     * bindDateButtons binds it by id on the whole root view.
     */
    public CalendarView calendarView;
    public NumberPicker numberPicker;

    /**
     * Epoch milliseconds; returnTimestamp 0 means no return time is set, which the checks in
     * handleNextStep rely on.
     */
    public long    pickupTimestamp;
    public long    returnTimestamp;
    /**
     * Day, month and two-digit year, for example "05/03/25" for 5 March 2025; substring offsets 0,
     * 3 and 6 elsewhere depend on this layout.
     */
    public String  pickupDate;
    public String  returnDate;
    /**
     * Localized labels from SlotUtils, shown as the number picker title.
     */
    public String  pickupDisplayDate;
    public String  returnDisplayDate;
    /**
     * True while the user edits pickup fields; onClick sets it per tapped button and it steers
     * calendar limits, titles and where picked values go.
     */
    public boolean isPickupMode;
    public String  stationCode;
    /**
     * Both come from the category screen result (request 1006); a non-blank carCategoryCode
     * replaces the car's group name in requests.
     */
    public String  carCategoryCode;
    public String  carCategoryName;

    public Cars    car;
    /**
     * Chosen voucher id, or "" when the user declines the offered voucher.
     */
    public String  voucherCode;
    /**
     * minFutureStartMs, maxDurationMs and minDurationMs are config hours converted to milliseconds
     * in initialize; maxFutureStartDays stays in days.
     */
    public long    minFutureStartMs;
    public long    maxDurationMs;
    public int     maxFutureStartDays;
    public long    minDurationMs;
    /**
     * Stops a second price-list dialog from opening; both dialog buttons reset it.
     */
    public boolean isPriceListShown;
    /**
     * Argument flag; when true the save button requests slots instead of reserving the car now.
     */
    public boolean isFutureReservationAllowed;
    /**
     * Set true by submitFutureOrder and false when the save button starts an immediate save.
     */
    public boolean isFutureOrder;
    public boolean areAllStationsUnavailable;
    public boolean isTlv;
    /**
     * Computed in setupSaveButton, and true only for a registered user whose arguments mark the
     * station empty.
     */
    public boolean isEmptyStation;
    /**
     * Refreshed from shared preferences after the sign-up or sign-in result (1001); the dismiss
     * handler then reports RESULT_OK.
     */
    public boolean isRegistered   = false;
    /**
     * Set by startReservation and cleared by the save button; decides how a password or voucher
     * result resumes the flow.
     */
    public boolean isSaveMode;
    /**
     * Whether the last booking call carried a non-blank voucher code; reported in save analytics.
     */
    public boolean hasPaymentCode;
    /**
     * Recorded by checkContract on failure; after a 1004 result it picks which button
     * onActivityResult clicks again.
     */
    public boolean pendingContractCheck;
    /**
     * Two-step state of the slot picker in setupSlotRequestButtons: hasPickupTime turns true once
     * the date step is confirmed, hasValidPickup once a time is applied.
     */
    public boolean hasValidPickup;
    public boolean hasPickupTime;
    /**
     * Set once the password prompt succeeds, so the password gate is skipped afterwards.
     */
    public boolean isPasswordVerified;
    /**
     * Read from the "station" argument in initialize, -1 without arguments; picks config keys,
     * price packages and vouchers.
     */
    public int parkingStationType;
    /**
     * Set by setPageRange; read by updateArrowVisibility and showSavedPopup.
     */
    public int currentPage;
    public int pageCount;
    /**
     * Slot data from onAvailableSlots; SlotUtils builds the date and time options from it.
     */
    public List   availableDates;

    /**
     * Runs when Next is tapped and acts on whatever is open: a pickup date in the dialog, a return
     * date in the dialog, a time in the number picker, or, with nothing open, the final submit.
     * Afterwards it keeps return after pickup and enables Next only when all four buttons have
     * text.
     */
    private void handleNextStep() {
        pickupDateButton.setVisibility(View.VISIBLE);
        pickupTimeButton.setVisibility(View.VISIBLE);
        if (datePickerDialog != null && datePickerDialog.isVisible() && isPickupMode) {
            datePickerDialog.dismiss();
            rootView.findViewById(R.id.tlv_date_calendar_root).setVisibility(View.GONE);
            setViewEnabled(pickupTimeButton, true);
            setViewEnabled(returnDateButton, true);
            // getMonth is zero-based and the year is cut to two digits; 5 March 2025 becomes
            // "05/03/25".
            pickupDate = String.format(Locale.getDefault(), "%02d/%02d/%02d",
                    datePickerDialog.getSelectedDay().getDay(), datePickerDialog.getSelectedDay().getMonth() + 1,
                    datePickerDialog.getSelectedDay().getYear() - 2000);
            TextView pickupDateBtn = rootView
                    .findViewById(R.id.two_dates_picker)
                    .findViewById(R.id.tlv_date_item_pickup)
                    .findViewById(R.id.tlv_date_choose_date_btn);
            pickupDateBtn.setText(pickupDate);
            // The timestamp is only rebuilt when the stored one is already past; an empty time
            // button makes it midnight, as in "05/03/25" + "00:00".
            if (pickupTimestamp < System.currentTimeMillis()) {
            pickupTimestamp = DateUtil.parseDate(pickupDate
                         + (pickupTimeButton.getText().toString().isEmpty()
                                      ? "00:00"
                                      : "" + pickupTimeButton.getText()), "dd/MM/yyHH:mm");
            }
            // A new pickup date clears the pickup time and both return fields, so they must be
            // chosen again against the new date; the pickup date text itself stays.
            clearButtonTexts(pickupTimeButton, returnDateButton, returnTimeButton);
            // The length check guards the substrings: "05/03/25" gives year 25, month 3 and day 5.
            if (TextHelper.isNotBlank(pickupDate) && pickupDate.length() > 5) {
                pickupDisplayDate = SlotUtils.formatDisplayDate(activity, pickupDate,
                        Integer.parseInt(pickupDate.substring(6)), Integer.parseInt(pickupDate.substring(3, 5)),
                        Integer.parseInt(pickupDate.substring(0, 2)));
            }
        } else if (datePickerDialog != null && datePickerDialog.isVisible() && !isPickupMode) {
            datePickerDialog.dismiss();
            rootView.findViewById(R.id.tlv_date_calendar_root).setVisibility(View.GONE);
            setViewEnabled(returnTimeButton, true);
            returnDateButton.setText(returnDate);
            // The timestamp is parsed with the current return time text before the clear below
            // empties that button.
            returnTimestamp = DateUtil.parseDate(returnDate+returnTimeButton.getText(), "dd/MM/yyHH:mm");
            if (TextHelper.isNotBlank(returnDate) && returnDate.length() > 5) {
                returnDisplayDate = SlotUtils.formatDisplayDate(activity, returnDate, Integer.parseInt(returnDate.substring(6)),
                        Integer.parseInt(returnDate.substring(3, 5)), Integer.parseInt(returnDate.substring(0, 2)));
            }
            // Only the return time is cleared; the pickup fields stay as chosen.
            clearButtonTexts(null, null, returnTimeButton);
        } else if (numberPicker.getVisibility() == View.VISIBLE) {
            // The picker value is used as a 1-based index into its displayed values, hence the
            // minus one.
            String selectedTime = numberPicker.getDisplayedValues()[numberPicker.getValue() - 1];
            applyTimeSelection(selectedTime);
        }
        else {
            // A time of "00:00" on either button counts as not chosen and opens the time error
            // dialog, whose buttons go to onNoVouchersDialog; otherwise the voucher picker opens
            // if vouchers are usable, else the booking screen.
            if (!pickupTimeButton.getText().toString().equals("00:00") && !returnTimeButton.getText().toString().equals("00:00")) {
                if (hasAvailableVouchers()) {
                    openVoucherPicker();
                } else {
                    submitReservation();
                }
            } else {
                showTimeErrorDialog((di, i2) -> onNoVouchersDialog(di, i2));
            }
        }
        // If return is before pickup, the return time is cleared and its timestamp reset; the
        // return date is kept only on the same day. Pickup 05/03 10:00 and return 05/03 09:00 keep
        // "05/03/25" but lose the time.
        if (returnTimestamp > 0 && returnTimestamp < pickupTimestamp) {
            returnDateButton.setText(DateUtil.isSameDay(pickupTimestamp, returnTimestamp) ? returnDate : "");
            returnTimeButton.setText("");
            returnTimestamp = 0;
        }
        // Next is enabled only when all four buttons hold text; an empty field keeps it disabled.
        setViewEnabled(nextButton, pickupDateButton.getText().length() > 0 && returnDateButton.getText().length() > 0
                && pickupTimeButton.getText().length() > 0 && returnTimeButton.getText().length() > 0);
    }

    /**
     * Applies a picked time to pickup or return by isPickupMode, then hides the calendar, picker
     * and picker title so the buttons show again.
     */
    public void applyTimeSelection(String selectedTime) {
        if (isPickupMode) {
            setViewEnabled(returnDateButton, true);
            pickupTimeButton.setText(selectedTime);
            // The date part comes from the current pickupTimestamp, not from pickupDate; a
            // timestamp on 05/03/25 plus "14:30" parses "05/03/2514:30".
            pickupTimestamp = DateUtil.parseDate(DateUtil.formatMillis(pickupTimestamp, "dd/MM/yy") + selectedTime, "dd/MM/yyHH:mm");
            returnTimeButton.setText("");
            // A pickup at 23:30 with the return date equal to the pickup date empties that return
            // date and disables the return time button.
            if (selectedTime.equals("23:30") && returnDate != null && returnDate.equals(pickupDate)) {
                returnDateButton.setText("");
                returnTimeButton.setEnabled(false);
            }
            // The array result is unused here; the call is made for its side effect of clearing
            // the return fields when the minimum-duration end date equals returnDate.
            parseSelectedDates();
            // The return date and time are cleared after every pickup time choice, whatever the
            // checks above found.
            clearButtonTexts(null, returnDateButton, returnTimeButton);
        } else {
            returnTimestamp = DateUtil.parseDate(returnDate+ selectedTime, "dd/MM/yyHH:mm");
            returnTimeButton.setText(selectedTime);
        }
        calendarView.setVisibility(View.GONE);
        numberPicker.setVisibility(View.GONE);
        ((View) numberPicker.getParent()).findViewById(R.id.tlv_date_number_picker_title).setVisibility(View.GONE);
    }

    private void clearButtonTexts(Button pickupTimeBtn, Button returnDateBtn, Button returnTimeBtn) {
        if (pickupTimeBtn != null)      { pickupTimeBtn.setText(""); }
        if (returnDateBtn != null)      { returnDateBtn.setText(""); }
        if (returnTimeBtn != null)      { returnTimeBtn.setText(""); }
    }

    /**
     * Takes the date of pickupTimestamp plus minDurationMs. If it equals pickupDate it returns
     * pickupDate split; otherwise it clears the return fields when that date equals returnDate and
     * returns the new date split, or null when pickupDate is null or has no slash. Pickup 05/03/25
     * 23:30 with one hour gives "06/03/25", so ["06","03","25"]; showCalendar reads index 2 as
     * year, 1 as month and 0 as day.
     */
    private String[] parseSelectedDates() {
        String updatedPickupDate = DateUtil.formatMillis(pickupTimestamp + minDurationMs, "dd/MM/yy");
        if (pickupDate != null && pickupDate.equals(updatedPickupDate)) {
            return pickupDate.split("/");
        }
        if (updatedPickupDate.equals(returnDate)) {
            returnDateButton.setText("");
            returnTimeButton.setText("");
            setViewEnabled(returnTimeButton, false);
        }
        return pickupDate != null && pickupDate.contains("/") ? updatedPickupDate.split("/") : null;
    }

    /**
     * Swaps the parking details for the two-date picker: orange background, Next disabled until
     * every field is filled, default car image, and the car bubble and price links hidden.
     */
    public void showDateTimeSelection() {
        numberPicker = (NumberPicker) rootView.findViewById(R.id.two_dates_picker)
                .findViewById(R.id.tlv_date_number_picker);
        numberPicker.setBackgroundColor(activity.getResources().getColor(R.color.app_orange));
        nextButton = rootView.findViewById(R.id.two_dates_picker)
                             .findViewById(R.id.tlv_date_next_btn);
        nextButton.setOnClickListener(this);
        setViewEnabled(nextButton, false);
        rootView.findViewById(R.id.two_dates_picker).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.parking_details).setVisibility(View.GONE);
        styleTwoDatesPicker();
        ((ImageView) rootView.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_icon_small)).setImageResource(R.drawable.ic_return_small);
        updateCarImage(true);
        updateCarBubbleVisibility(true);
        ((TextView) rootView.findViewById(R.id.tlv_date_title))
                            .setText(activity.getString(R.string.reserve_tlv_date_title).replace("מיקום, ", "").replace("location, ", ""));
        ((TextView) rootView.findViewById(R.id.tlv_date_calendar_title))
                .setText(activity.getString(isPickupMode
                                    ? R.string.reserve_tlv_date_pickup_date_title
                                    : R.string.reserve_tlv_date_return_date_title)
                            .replace("בחרו ", ""));
        ((TextView) rootView.findViewById(R.id.tlv_date_item_return)
                .findViewById(R.id.tlv_date_choose_date_btn))
                .setText(activity.getString(R.string.reserve_tlv_date_return_date));
        ((TextView) rootView.findViewById(R.id.tlv_date_item_return)
                .findViewById(R.id.tlv_date_choose_time_btn))
                .setText(activity.getString(R.string.reserve_tlv_date_return_time));
    }

    /**
     * Styles the picker on every call: white hints on all four buttons and black tint on their
     * compound drawables.
     */
    public void styleTwoDatesPicker() {
        View dateLayout = rootView.findViewById(R.id.two_dates_picker);
        dateLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_orange));
        ((TextView) dateLayout.findViewById(R.id.tlv_date_city)).setVisibility(View.GONE);
        ((TextView) dateLayout.findViewById(R.id.tlv_date_title)).setTextColor(Color.WHITE);
        ((Button) dateLayout.findViewById(R.id.tlv_date_item_pickup)
                .findViewById(R.id.tlv_date_choose_date_btn)).setHintTextColor(Color.WHITE);
        ((Button) dateLayout.findViewById(R.id.tlv_date_item_pickup)
                .findViewById(R.id.tlv_date_choose_time_btn)).setHintTextColor(Color.WHITE);
        ((Button) dateLayout.findViewById(R.id.tlv_date_item_return)
                .findViewById(R.id.tlv_date_choose_date_btn)).setHintTextColor(Color.WHITE);
        ((Button) dateLayout.findViewById(R.id.tlv_date_item_return)
                .findViewById(R.id.tlv_date_choose_time_btn)).setHintTextColor(Color.WHITE);
        // The two-argument getColorStateList needs API 23 or later.
        ColorStateList themeLabelColor = activity.getResources().getColorStateList(R.color.black, activity.getTheme());
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                (TextView) dateLayout.findViewById(R.id.tlv_date_item_pickup)
                        .findViewById(R.id.tlv_date_choose_date_btn),
                themeLabelColor);
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                (TextView) dateLayout.findViewById(R.id.tlv_date_item_pickup)
                        .findViewById(R.id.tlv_date_choose_time_btn),
                themeLabelColor);
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                (TextView) dateLayout.findViewById(R.id.tlv_date_item_return)
                        .findViewById(R.id.tlv_date_choose_date_btn),
                themeLabelColor);
        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(
                (TextView) dateLayout.findViewById(R.id.tlv_date_item_return)
                        .findViewById(R.id.tlv_date_choose_time_btn),
                themeLabelColor);
    }

    /**
     * Dims and disables the arrow that leads outside the page range. Which arrow that is depends
     * on text direction: in a left-to-right language page 0 dims the right arrow and the last page
     * dims the left one. With currentPage and pageCount both 0 the arrows are hidden instead.
     */
    public void updateArrowVisibility() {
        ImageView rightArrow = rootView.findViewById(R.id.img_next);
        ImageView leftArrow  = rootView.findViewById(R.id.img_previous);
        TypedValue outValue = new TypedValue();
        // Fails at once with a NullPointerException if the fragment has no activity, before any
        // resource lookup.
        Objects.requireNonNull(activity);
        // alpha_down is read as a float and used as the alpha of a disabled arrow.
        activity.getResources().getValue(R.dimen.alpha_down, outValue, true);
        if (currentPage == 0 && pageCount == 0) {
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);
            return;
        }
        if (currentPage == 0) {
            if (LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage())) {
                rightArrow.setAlpha(outValue.getFloat());
                rightArrow.setEnabled(false);
            } else {
                leftArrow.setAlpha(outValue.getFloat());
                leftArrow.setEnabled(false);
            }
        }
        // With currentPage 0 and pageCount 2, only the first-page branch runs; at page 2 only this
        // one does.
        if (currentPage == pageCount) {
            if (LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage())) {
                leftArrow.setAlpha(outValue.getFloat());
                leftArrow.setEnabled(false);
            } else {
                rightArrow.setAlpha(outValue.getFloat());
                rightArrow.setEnabled(false);
            }
        }
    }

    /**
     * flag true means a picker is showing and hides the bubble and price-list controls; with flag
     * false they show only when the car has a formatted id.
     */
    public void updateCarBubbleVisibility(boolean flag) {
        Cars car = this.car;
        boolean hasCarId = (car.getFormattedCarId(true) != null);
        rootView.findViewById(R.id.car_bubble).setVisibility(!flag && hasCarId ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.imgb_pricelist).setVisibility(!flag && hasCarId ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tv_pricelist).setVisibility(flag || !hasCarId ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-reads the car from the arguments on every call, so this.car follows the bundle. Map mode
     * shows the generic collection icon and the back button; otherwise the car's own image and the
     * paging arrows. Without arguments nothing changes.
     */
    public void updateCarImage(boolean isMapMode) {
        Bundle extras = getArguments();
        if (extras != null) {
            car = (Cars) extras.getSerializable("car");
            if (activity != null) {
                Drawable carImg = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(), isTlv);
                Drawable defaultImg   = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_car_collection_tlv);
                ((ImageView) rootView.findViewById(R.id.img_car)).setImageDrawable(isMapMode ? defaultImg : carImg);
            }
            rootView.findViewById(R.id.img_previous).setVisibility(isMapMode ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.img_next).setVisibility(isMapMode ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.back).setVisibility(isMapMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds and tags the four date/time buttons; only pickup date starts enabled, and onClick
     * matches the tags set here.
     */
    public void bindDateButtons() {
        pickupDateButton = (Button) rootView.findViewById(R.id.tlv_date_item_pickup)
                                            .findViewById(R.id.tlv_date_choose_date_btn);
        pickupTimeButton = (Button) rootView.findViewById(R.id.tlv_date_item_pickup)
                                            .findViewById(R.id.tlv_date_choose_time_btn);
        returnDateButton = (Button) rootView.findViewById(R.id.tlv_date_item_return)
                                            .findViewById(R.id.tlv_date_choose_date_btn);
        returnTimeButton = (Button) rootView.findViewById(R.id.tlv_date_item_return)
                                            .findViewById(R.id.tlv_date_choose_time_btn);
        setupDateButton(pickupDateButton, activity.getString(R.string.reserve_tlv_date_pickup_date), "pickupDateBtn", true);
        setupDateButton(pickupTimeButton, activity.getString(R.string.reserve_tlv_date_pickup_time), "pickupTimeBtn", false);
        setupDateButton(returnDateButton, activity.getString(R.string.reserve_tlv_date_return_date), "returnDateBtn", false);
        setupDateButton(returnTimeButton, activity.getString(R.string.reserve_tlv_date_return_time), "returnTimeBtn", false);
        calendarView = rootView.findViewById(R.id.tlv_date_calendar);
        numberPicker = rootView.findViewById(R.id.tlv_date_number_picker);
        nextButton = rootView.findViewById(R.id.tlv_date_next_btn);
        ((TextView) rootView.findViewById(R.id.tlv_date_title)).setTextColor(Color.WHITE);

        // Back leaves the pickers: if any picker is open it removes the date dialog fragment and
        // hides calendar and time pieces, otherwise it hides the picker containers; either way
        // parking details return and the host is told it is no longer busy.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isTimeMode = (datePickerDialog != null && datePickerDialog.isVisible())
                                || (rootView.findViewById(R.id.car_collection_tlv_date_picker_calendar_root).getVisibility() == View.VISIBLE)
                                || (numberPicker != null && numberPicker.getVisibility() == View.VISIBLE);
                logDebug("back btn:"+(datePickerDialog != null && datePickerDialog.isVisible())+":"+(calendarView.getVisibility() == View.VISIBLE)+":"+(numberPicker != null && numberPicker.getVisibility() == View.VISIBLE)+":"+isTimeMode);
                updateCarImage(isTimeMode);
                updateArrowVisibility();
                updateCarBubbleVisibility(isTimeMode);
                setViewEnabled(nextButton, true);
                // rootView.findViewById returns the first view with this id in a depth-first
                // search, so this targets only the first element in the layout that carries it.
                setViewEnabled(rootView.findViewById(R.id.tlv_date_choose_time_btn), hasPickupTime);
                setDatePickerVisibility(true, false, false);
                if (isTimeMode) {
                    if (datePickerDialog != null) {
                        // Removes the dialog with commitNowAllowingStateLoss so it is gone at
                        // once, even after state has been saved.
                        getChildFragmentManager().beginTransaction().remove(datePickerDialog).commitNowAllowingStateLoss();
                    }
                    rootView.findViewById(R.id.tlv_date_calendar_root).setVisibility(View.GONE);
                    calendarView.setVisibility(View.GONE);
                    numberPicker.setVisibility(View.GONE);
                    ((View) numberPicker.getParent()).findViewById(R.id.tlv_date_number_picker_title).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.tlv_date_title))
                            .setText(activity.getString(R.string.reserve_tlv_date_title).replace("מיקום, ", "").replace("location, ", ""));
                } else {
                    rootView.findViewById(R.id.date_picker).setVisibility(View.GONE);
                    rootView.findViewById(R.id.two_dates_picker).setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.parking_details).setVisibility(View.VISIBLE);
                // Pairs with setBusy(true) in setupSlotRequestButtons.
                if (callback != null) {
                    callback.setBusy(false);
                }
            }
        });
    }

    /**
     * Runs only on page 0. A station-specific config text, key "popup_station_" plus stationCode,
     * wins; then the text for the station type, key "save_text_" plus parkingStationType; with
     * neither, the price list may be shown once through maybeShowPriceList.
     */
    private void showSavedPopup() {
        String saveMessage = MyApp.appSettings.getConfig().getSetting("popup_station_" + stationCode);
        String defaultSavePopup = MyApp.appSettings.getConfig().getSetting("save_text_" + parkingStationType);
        if (currentPage == 0) {
            if (TextHelper.isNotBlank(saveMessage)) {
                activity.buildNeutralDialog(saveMessage, true);
            } else if (TextHelper.isNotBlank(defaultSavePopup)) {
                activity.buildNeutralDialog(defaultSavePopup, true);
            } else {
                maybeShowPriceList();
            }
        }
    }

    /**
     * The tag string is what onClick compares to choose the branch.
     */
    public void setupDateButton(Button button, String hintText, String tagText, boolean isEnabled) {
        button.setOnClickListener(this);
        button.setHint(hintText);
        button.setTag(tagText);
        button.setTextColor(Color.WHITE);
        setViewEnabled(button, isEnabled);
    }

    /**
     * Taps are ignored while help_to_map is visible. Otherwise the date dialog is dismissed,
     * RESULT_OK is set when the user registered through this fragment, and the host is told to
     * close.
     */
    public void setupDismissButton() {
        logDebug("handelbtnDismiss");
        ConstraintLayout dismissLayout = rootView.findViewById(R.id.ConstraintLayout_dismiss);
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView.findViewById(R.id.help_to_map).getVisibility() != View.VISIBLE) {
                    logDebug("onClickbtnDismiss");
                    if (datePickerDialog != null) {
                        datePickerDialog.dismiss();
                    }
                    if (isRegistered) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    callback.onClose();
                }
            }
        });
    }

    /**
     * In a left-to-right language the next arrow asks the host for the previous item and in
     * right-to-left for the next; the previous arrow is the mirror.
     */
    public void setupNextArrow() {
        ImageView nextArrow = rootView.findViewById(R.id.img_next);
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.fadeInFast(rootView.findViewById(v.getId()), activity);
                if (LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage())) {
                    callback.onPrevious();
                } else {
                    callback.onNext();
                }
            }
        });
    }

    public void setupPreviousArrow() {
        ImageView prevArrow = rootView.findViewById(R.id.img_previous);
        prevArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.fadeInFast(rootView.findViewById(v.getId()), activity);
                if (LocaleUtil.isLtrLanguageWithDefault(activity, LocaleUtil.getCurrentLanguage())) {
                    callback.onNext();
                } else {
                    callback.onPrevious();
                }
            }
        });
    }

    /**
     * Also computes isEmptyStation, which initialize reads after this call to decide on the
     * empty-station layout, so this must run first.
     */
    public void setupSaveButton() {
        logDebug("handelbtnSave");
        isEmptyStation = activity.registered
                                 && (getArguments() != null
                                             && getArguments().getBoolean("isEmptyStation"));
        // An empty station uses the update button layout instead of the save layout.
        ConstraintLayout saveLayout = isEmptyStation
                                              ? rootView.findViewById(R.id.constraintLayout_btn_update)
                                              : rootView.findViewById(R.id.constraintLayout_btn_save);
        saveLayout.setVisibility(View.VISIBLE);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.fadeInFast(rootView.findViewById(v.getId()), activity);
                logDebug("onClickbtnSave");
                // Registered users go through these gates in order: empty-station handling,
                // password, contract, then an immediate save or a slot request.
                if (activity.registered) {
                    if (activity.user != null) {
                        // Clearing isSaveMode makes password and voucher results resume through
                        // this button and proceedReservation instead of submitReservation.
                        isFutureOrder = false;
                        isSaveMode = false;
                    } else {
                        showErrorDialog(activity.getString(R.string.error_register)
                                                + " user is registered but we lost his data", "", null);
                        return;
                    }
                    if (isEmptyStation) {
                        // When every station in range is unavailable the user is put on the update
                        // list; otherwise the host closes this card and receives the
                        // "closestStation" argument.
                        if (areAllStationsUnavailable) {
                            AnalyticsEvents.logUpdateMeClick(activity,
                                    car.getParkingStationName(), isTlv,
                                    MainActivity.showOnlyPrivateLabels,
                                    car.isParkingStationTypeOneOrThree(), activity.user.getCrmGuid());
                            showStationUnavailable(stationCode);
                        } else {
                            if (callback != null) {
                                AnalyticsEvents.logShowCarsClick(activity,
                                        car.getParkingStationName(), isTlv,
                                        MainActivity.showOnlyPrivateLabels,
                                        car.isParkingStationTypeOneOrThree(),
                                        activity.user.getCrmGuid());
                                callback.onClose();
                                callback.onStationSelected((BuzzStations) getArguments()
                                                                                        .getSerializable("closestStation"));
                            }
                        }
                        return;
                    }
                    // The password comes from config key "password_" plus parkingStationType; a
                    // blank value skips the gate, and onPasswordResult clicks this button again
                    // after success.
                    if (!isPasswordVerified && MyApp.appSettings.getConfig() != null
                                && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("password_" + parkingStationType))) {
                        showPasswordPrompt(MyApp.appSettings.getConfig().getSetting("password_" + parkingStationType));
                        return;
                    }
                    // false is recorded in pendingContractCheck, so after the contract result
                    // (1004) this save button is clicked again.
                    if (!checkContract(false)) {
                        return;
                    }
                    // Without future reservations the car is reserved now, after the voucher
                    // picker if vouchers are usable; with them the presenter is asked for
                    // available slots.
                    if (!isFutureReservationAllowed) {
                        if (hasAvailableVouchers()) {
                            openVoucherPicker();
                        } else {
                            reserveCar("");
                        }
                    } else {
                        requestSlotsForStation("");
                    }
                } else {
                    // Unregistered users go to sign-up. Request code 1001 is handled in onActivityResult, which
                    // re-reads the registration flag.
                    startActivityForResult(new Intent(activity, SignUpWelcomeActivity.class)
                            .putExtra("isTlv", isTlv)
                            .putExtra("screen", "הרשמה"), 1001);
                }
            }
        });
    }

    /**
     * Request code 1002. onActivityResult reads a "voucher" extra from the result.
     */
    public void openVoucherPicker() {
        // Reached from the save button, handleNextStep, onNoVouchersDialog and submitWithVoucher;
        // the result comes back as request 1002.
        Intent intent = new Intent(activity, VouchersActivity.class);
        intent.putExtra("choose voucher mode", true);
        intent.putExtra("remove cash vouchers", true);
        intent.putExtra("parking station type", parkingStationType);
        intent.putExtra("user object", activity.user);
        startActivityForResult(intent, 1002);
    }

    /**
     * An empty set skips the category screen. Request code 1006 returns the chosen group and
     * category to onActivityResult.
     */
    public void chooseCarCategory(Set categoryCodes) {
        // The set is cast to Serializable for the intent extra, so it must be a serializable set
        // such as HashSet.
        if (categoryCodes.isEmpty()) {
            startReservation(true);
            return;
        } else {
            Intent intent = new Intent(activity, ChooseCarCategoryActivity.class);
            intent.putExtra(ChooseCarCategoryActivity.EXTRA_CATEGORIES_LIST, (Serializable) categoryCodes);
            startActivityForResult(intent, 1006);
        }
    }

    /**
     * True only when the user's active voucher count, parsed from a string, is above zero and the
     * "voucherAllowed" argument is above zero; "2" with 1 is true, "0" with 1 is false. Needs
     * activity.user non-null, and a non-numeric count throws NumberFormatException.
     */
    private boolean hasAvailableVouchers() {
        int currentVoucherAllowed = getArguments() != null ? getArguments().getInt("voucherAllowed") : 0;
        logDebug("Active vouchers: " + activity.user.getActiveVouchers() + ", voucherAllowed: "
                         + currentVoucherAllowed + ", car.getParkingStationType(): "
                         + car.getParkingStationType() + ", parkingStationType: "
                         + parkingStationType);
        return Integer.parseInt(activity.user.getActiveVouchers()) > 0
                       && currentVoucherAllowed > 0;
    }

    /**
     * Setting isSaveMode first makes a later password or voucher result resume here or in
     * submitReservation. The contract check records true, so a 1004 result clicks the future
     * button again.
     */
    public void startReservation(boolean isFutureFlow) {
        isSaveMode = true;
        if (!checkContract(true)) {
            return;
        } else if (isFutureFlow || !isEmptyStation) {
            if (!isPasswordVerified && MyApp.appSettings.getConfig() != null
                        && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("password_" + parkingStationType))) {
                showPasswordPrompt(MyApp.appSettings.getConfig().getSetting("password_" + parkingStationType));
                return;
            } else {
                submitFutureOrder(stationCode,
                        TextHelper.isNotBlank(carCategoryCode)
                                ? carCategoryCode
                                : car.getGroupName());
            }
        } else {
            requestNearbyStation(stationCode);
        }
    }

    /**
     * Both waiting-list controls lead to the notification permission check and then to the
     * station-unavailable state.
     */
    public void onWaitingListClicked(View v) {
        handleNotificationPermission(stationCode);
    }

    public void onWaitingListTextClicked(View v) {
        handleNotificationPermission(stationCode);
    }

    /**
     * The prompt goes into password_container through the activity's fragment manager, not the
     * child manager; the result arrives in onPasswordResult.
     */
    private void showPasswordPrompt(String passwordHash) {
        rootView.findViewById(R.id.password_container).setVisibility(View.VISIBLE);
        PasswordFragment fragment = new PasswordFragment(passwordHash,
                passwordIsCorrect -> onPasswordResult(passwordIsCorrect));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.password_container, fragment).commitNowAllowingStateLoss();
    }

    /**
     * A wrong entry only hides the prompt. A correct one resumes the flow that showed the prompt.
     */
    public void onPasswordResult(boolean isCorrect) {
        isPasswordVerified = isCorrect;
        rootView.findViewById(R.id.password_container).setVisibility(View.GONE);
        if (isCorrect) {
            // isSaveMode tells which flow showed the prompt: startReservation or the save button.
            if (isSaveMode) {
                startReservation(true);
            } else {
                rootView.findViewById(R.id.constraintLayout_btn_save).performClick();
            }
        }
    }

    /**
     * Bound to the time error dialog in handleNextStep. The positive button goes on to vouchers or
     * booking; any other button re-enables Next.
     */
    public void onNoVouchersDialog(DialogInterface di, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (hasAvailableVouchers()) {
                openVoucherPicker();
            } else {
                submitReservation();
            }
        } else {
            // The enable is posted with a 1 ms delay so it runs on a later pass of the main loop,
            // after the dialog's own handling.
            new Handler().postDelayed(
                (Runnable) () -> {
                    enableNextButton();
                },
                1L);
        }
    }

    public void enableNextButton() {
        setViewEnabled(nextButton, true);
    }

    /**
     * Logs the click with the account-type label, where the user must exist when registered, then
     * opens the price list unless it is already showing.
     */
    public void onPricelistClicked(View v) {
        String accountType = activity.registered
                                     ? (activity.user.isTourist() ? "תייר" : "ישראלי")
                                     : "לא ידוע";
        AnalyticsEvents.logPriceListClick(activity,
                car.getParkingStationName(), isTlv,
                MainActivity.showOnlyPrivateLabels, car.isParkingStationTypeOneOrThree(),
                accountType, activity.user != null ? activity.user.getCrmGuid() : null);
        if (!isPriceListShown) {
            showPriceList(true);
        }
    }

    /**
     * Same as the text link, for the image button.
     */
    public void onPricelistImgClicked(View v) {
        String accountType = activity.registered
                                     ? (activity.user.isTourist() ? "תייר" : "ישראלי")
                                     : "לא ידוע";
        AnalyticsEvents.logPriceListClick(activity,
                car.getParkingStationName(), isTlv,
                MainActivity.showOnlyPrivateLabels, car.isParkingStationTypeOneOrThree(),
                accountType, activity.user != null ? activity.user.getCrmGuid() : null);
        if (!isPriceListShown) {
            showPriceList(true);
        }
    }

    /**
     * A tap on the future controls starts the non-future branch of startReservation, so an empty
     * station leads to the category request.
     */
    public void onFutureClicked(View v) {
        startReservation(false);
    }
    public void onFutureImgClicked(View v) {
        startReservation(false);
    }

    /**
     * Future controls show only when "maxReserveCarsAllowed" is above zero; without arguments it
     * counts as 0 and they are hidden.
     */
    public void setupPriceButtons() {
        int remainingCarsCount = getArguments() != null ? getArguments().getInt("maxReserveCarsAllowed") : 0;
        rootView.findViewById(R.id.tv_future).setVisibility(remainingCarsCount > 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.imgb_future).setVisibility(remainingCarsCount > 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tv_pricelist).setOnClickListener(this::onPricelistClicked);
        rootView.findViewById(R.id.imgb_pricelist).setOnClickListener(this::onPricelistImgClicked);
        rootView.findViewById(R.id.tv_future).setOnClickListener(this::onFutureClicked);
        rootView.findViewById(R.id.imgb_future).setOnClickListener(this::onFutureImgClicked);
        rootView.findViewById(R.id.imgb_add_to_waiting_list).setOnClickListener(this::onWaitingListClicked);
        rootView.findViewById(R.id.tv_add_to_waiting_list).setOnClickListener(this::onWaitingListTextClicked);
    }

    /**
     * Fills the bubble, address, distance, fuel and timer from the arguments, DriverSetting and
     * config. The bubble shows only when model, formatted id and category are all non-null.
     */
    public void bindCarDetails() {
        Resources res = activity.getResources();
        Bundle args = getArguments();
        if (args != null) {
            car = (Cars) args.getSerializable("car");
            String address = args.getString("address");
            stationCode    = getArguments().getString("stationCode");
            TextView modelText = (TextView) rootView.findViewById(R.id.car_bubble_id);
            TextView typeText  = (TextView) rootView.findViewById(R.id.car_bubble_desc);
            if (car.getLocalizedModelDescription() != null
                        && car.getFormattedCarId(true) != null
                        && car.getLocalizedDigitalCarCategory() != null) {
                modelText.setText(String.format("%s %s",
                        car.getLocalizedModelDescription(), car.getFormattedCarId(true)));
                typeText.setText(car.getLocalizedDigitalCarCategory());
            } else {
                rootView.findViewById(R.id.car_bubble).setVisibility(View.GONE);
            }
            TextView addrTv = (TextView) rootView.findViewById(R.id.parking_address);
            addrTv.setText(address);
            // The distance is DriverSetting's fare field cut to an int. 1530 shows as "1.5" with
            // the kilometre string, 850 as "850" with the metre string.
            double distanceMeters = (int) DriverSetting.getOrCreateInstance().fare;
            TextView distTv = (TextView) rootView.findViewById(R.id.parking_distance);
            String distanceText = distanceMeters >= 1000
                    ? new DecimalFormat("#.#").format(distanceMeters / 1000)
                              : "" + (int) distanceMeters;
            String unitText = distanceMeters >= 1000
                    ? res.getString(R.string.fragment_car_collection_dis_by_kilometer)
                              : res.getString(R.string.fragment_car_collection_dis_by_meter);
            distTv.setText(String.format("%s %s", distanceText, unitText));
            distTv.setContentDescription(distanceText + " " + unitText + "  from you");
            TextView gasTv = (TextView) rootView.findViewById(R.id.parking_feul);
            // A blank fuel value shows as "0" percent; the content description is set only in the
            // non-blank case.
            if (TextHelper.isNotBlank(car.getFullPercent())) {
                gasTv.setText(TextHelper.concatWithSizes(car.getFullPercent(),
                        res.getString(R.string.percent), 1.0f, 2, false));
                gasTv.setContentDescription(
                     TextHelper.concatWithSizes(car.getFullPercent(),
                         res.getString(R.string.percent), 1.0f, 2, false) + " gas left");
            } else {
                gasTv.setText(TextHelper.concatWithSizes("0",
                        res.getString(R.string.percent), 1.0f, 2, false));
            }
            String totalTime = null;
            // A config failure, such as a null config, is logged and leaves the default timer
            // text.
            try {
                totalTime = MyApp.appSettings.getConfig().getSetting("reserveCarTotalTime");
            } catch (Exception e) {
                logDebug("Config.KEY_RESERVE_CAR_TOTAL_TIME -> Exception= " + e.getMessage());
            }
            // A configured total of "20" shows "20:00" and replaces the "15" in the description
            // text with "20".
            if (TextHelper.isNotBlank(totalTime)) {
                ((TextView) rootView.findViewById(R.id.tv_timer))
                        .setText(totalTime + ":00");
                ((TextView) rootView.findViewById(R.id.tv_des))
                        .setText(activity.getString(R.string.fragment_pop_up_booking_car_time_out_des)
                                         .replace("15", totalTime));
            }
        }
    }

    /**
     * Opens the plain CalendarView for the return date. Its range runs from now plus minDurationMs
     * to the earlier of maxTimestamp and now plus maxDurationMs; with one hour minimum at 10:00
     * the earliest day is today. If maxTimestamp falls below that minimum, the error toast shows
     * and back is clicked.
     */
    public void setupCalendar(long maxTimestamp) {
        setViewEnabled(nextButton, true);
        String title = activity.getString(R.string.fragment_car_collection_tlv_date_picker_title1);
        ((TextView) rootView.findViewById(R.id.car_collection_tlv_date_picker_title)).setText(title);
        calendarView.setVisibility(View.VISIBLE);
        try {
            // An existing returnDate is kept, but returnTimestamp is set to now plus the minimum
            // on every call.
            returnDate     = returnDate == null ? DateUtil.formatMillis(new Date().getTime() + minDurationMs, "dd/MM/yy") : returnDate;
            returnTimestamp = new Date().getTime() + minDurationMs;
        } catch (NumberFormatException e1) {
            e1.getStackTrace();
            return;
        }
        try {
            returnDisplayDate = SlotUtils.formatDisplayDate(activity, returnDate, Integer.parseInt(returnDate.substring(6)),
                    Integer.parseInt(returnDate.substring(3, 5)), Integer.parseInt(returnDate.substring(0, 2)));
        } catch (Exception localException) {
            localException.getStackTrace();
        }
        try {
            if (MyApp.appSettings.getConfig() != null) {
                calendarView.setMinDate(returnTimestamp);
                calendarView.setMaxDate(Math.min(maxTimestamp, System.currentTimeMillis() + maxDurationMs));
                if (maxTimestamp < calendarView.getMinDate()) {
                    showMinDurationError();
                    calendarView.setVisibility(View.GONE);
                    numberPicker.setVisibility(View.GONE);
                    rootView.findViewById(R.id.back).performClick();
                }
                // A stored returnDate before the calendar's minimum is moved up to the minimum
                // day.
                if (calendarView.getMinDate() > DateUtil.parseDate(returnDate, "dd/MM/yy")) {
                    returnDate = DateUtil.formatMillis(calendarView.getMinDate(), "dd/MM/yy");
                }
            }
            calendarView.setDate(DateUtil.parseDate(returnDate, "dd/MM/yy"));
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    returnDate     = String.format(Locale.getDefault(), "%02d/%02d/%02d",
                            dayOfMonth, month + 1, year - 2000);
                    returnTimestamp = DateUtil.parseDate(returnDate, "dd/MM/yy");
                    returnDisplayDate = SlotUtils.formatDisplayDate(activity, returnDate, year, month + 1, dayOfMonth);
                    if (returnTimestamp < System.currentTimeMillis() + minDurationMs
                                && !DateUtil.isInPast(new Date(returnTimestamp))) {
                        showMinDurationError();
                    }
                }
            });
        } catch (NumberFormatException exception) {
            exception.getStackTrace();
        }
    }

    /**
     * Null or empty slot lists show a toast and leave the picker as it is. Otherwise the picker is
     * filled and shown, titled with the pickup or return display date, and the pickup buttons are
     * hidden while it is open.
     */
    public void setupTimePicker(String[] timeStrings) {
        if (timeStrings != null && timeStrings.length != 0) {
            SlotUtils.setNumberPickerValues(numberPicker, timeStrings);
            setViewEnabled(nextButton, true);
            TextView displayTitle = (TextView)((View) numberPicker.getParent()).findViewById(R.id.tlv_date_number_picker_title);
            displayTitle.setVisibility(View.VISIBLE);
            displayTitle.setTextColor(Color.BLACK);
            displayTitle.setText(isPickupMode ? pickupDisplayDate : returnDisplayDate);
            pickupDateButton.setVisibility(View.GONE);
            pickupTimeButton.setVisibility(View.GONE);
            numberPicker.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.date_picker).setVisibility(View.VISIBLE);
        } else {
            showToast(activity.getString(R.string.error_date_not_valid));
        }
    }

    /**
     * Reworks the card for a station with no car: hides price and car details, shows the closest
     * return date when it is far enough ahead, and, for registered users, texts that depend on
     * whether every station in range is unavailable.
     */
    public void showEmptyStationLayout(Bundle args, boolean isRegistered) {
        rootView.findViewById(R.id.imgb_pricelist).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.tv_pricelist).setVisibility(View.INVISIBLE);
        ConstraintSet layoutSet = new ConstraintSet();
        layoutSet.clone(rootView);
        // In ConstraintSet, 6 is START and 7 is END, so the waiting-list button is tied to both
        // sides of the price-list button and centred on it.
        layoutSet.connect(R.id.imgb_add_to_waiting_list, 6, R.id.imgb_pricelist, 6, 0);
        layoutSet.connect(R.id.imgb_add_to_waiting_list, 7, R.id.imgb_pricelist, 7, 0);
        layoutSet.applyTo(rootView);
        View carBubble = rootView.findViewById(R.id.car_bubble);
        carBubble.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.parking_title)).setText(R.string.fragment_car_collection_empty_station_title);
        ((TextView) rootView.findViewById(R.id.parking_title)).setTextSize(0, activity.getResources().getDimension(R.dimen.text_l));
        rootView.findViewById(R.id.parking_return_date).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.parking_distance).setVisibility(View.GONE);
        rootView.findViewById(R.id.parking_feul).setVisibility(View.GONE);
        String closestReturnDate = args.getString("closestReturnDate");
        String returnDate        = null;
        if (closestReturnDate != null) {
            // The trailing "Z" is removed before formatting as "dd/MM HH:mm".
            returnDate = DateUtil.convertIsoToString(closestReturnDate.replace("Z", ""), "dd/MM HH:mm");
        }
        ((TextView) rootView.findViewById(R.id.parking_return_date))
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_return_date, 0, 0, 0);
        // "available_soon_min" is in minutes; "30" gives now plus 1,800,000 ms. The return date
        // shows only when the closest return is at or after that time.
        long minAvailable = System.currentTimeMillis()
                                    + Long.parseLong(MyApp.appSettings.getConfig()
                                                             .getSettingOrDefault("available_soon_min", "0"))
                                          * 60000L;
        if (returnDate != null && DateUtil.parseDate(closestReturnDate, "yyyy-MM-dd'T'HH:mm:ss.SSS") >= minAvailable) {
            ((TextView) rootView.findViewById(R.id.parking_return_date))
                    .setText(Html.fromHtml("<b>" + activity.getString(R.string.fragment_car_collection_empty_station_return_date)
                            + returnDate + "</b>",63));
        } else {
            rootView.findViewById(R.id.parking_return_date).setVisibility(View.GONE);
        }
        if (isRegistered) {
                    ((TextView) rootView.findViewById(R.id.tv_dis_title_unavailable))
                            .setText(activity.getString(areAllStationsUnavailable
                                               ? R.string.fragment_car_collection_empty_station_update_me_title
                                               : R.string.fragment_car_collection_empty_station_show_cars_title));
                    ((TextView) rootView.findViewById(R.id.tv_dis_subtitle_unavailable))
                            .setText(activity.getString(areAllStationsUnavailable
                                                ? R.string.fragment_car_collection_empty_station_update_me_subtitle
                                                : R.string.fragment_car_collection_empty_station_show_cars_subtitle));
                    // The waiting-list controls hide when every station in range is unavailable,
                    // since the update flow takes over.
                    rootView.findViewById(R.id.imgb_add_to_waiting_list)
                            .setVisibility(areAllStationsUnavailable ? View.GONE : View.VISIBLE);
                    rootView.findViewById(R.id.tv_add_to_waiting_list)
                            .setVisibility(areAllStationsUnavailable ? View.GONE : View.VISIBLE);
                }
    }

    /**
     * Lists price packages for the car's group and station type. An empty list shows an error only
     * when shouldTrackAnalytics is true, as for a tap; the automatic call from maybeShowPriceList
     * stays silent.
     */
    public void showPriceList(boolean shouldTrackAnalytics) {
        final List priceSections = BaseFragment.getPricePackages(car.getGroupName(),
                                                                 parkingStationType);
        if (priceSections.isEmpty()) {
            if (shouldTrackAnalytics) {
                showErrorDialog(activity.getString(R.string.error_no_pricelist), null, null);
            }
            return;
        }
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_pricelist, null);
        Drawable carIcon = IconResolver.getCategoryDrawable(activity, car.getManufacturerCode(), car.getModelCode(),
                                         isTlv);
        final ImageView carImageBox = dialogView.findViewById(R.id.img_car);
        carImageBox.setImageDrawable(carIcon);
        // Station type 1 uses its own config title key.
        String fullTitle = parkingStationType == 1
                                   ? MyApp.appSettings.getConfig().getSetting("pricelist_popup_title_TLV")
                                   : MyApp.appSettings.getConfig().getSetting("pricelist_popup_title");
        ((TextView) dialogView.findViewById(R.id.dialog_pricelist_subtitle)).setText(fullTitle);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);
        dialog.getWindow().getAttributes().windowAnimations =
            R.style.WindowSlideUpDown;
        dialog.show();
        // Set after show, and cleared by either dialog button through onPricelistClose and
        // onPricelistDialogButton.
        isPriceListShown = true;
        dialogView.findViewById(R.id.closeBtn)
                                    .setOnClickListener(
                                        v -> onPricelistClose(dialog, v));
        dialogView.findViewById(R.id.dialog_pricelist_btn)
                                    .setOnClickListener(
                                        (View.OnClickListener)(v -> onPricelistDialogButton(dialog, v)));
        RecyclerView priceRecyclerView = dialogView.findViewById(R.id.dialog_pricelist_rv);
        priceRecyclerView.setAdapter(new PriceListAdapter(activity, priceSections, true));
    }

    public void showMissingStationError(String message) {
        showErrorDialog(message, null, null);
    }

    /**
     * Prepares the single return date and time picker used for future orders. It tells the host it
     * is busy, prefills from the user's session token, and wires the date, time and Next buttons.
     * The authToken argument ends up as the voucher code through submitWithVoucher.
     */
    public void setupSlotRequestButtons(long maxReserveTime, String authToken) {
        if (callback != null) {
            callback.setBusy(true);
        }
        updateCarImage(true);
        updateCarBubbleVisibility(true);
        setViewEnabled(nextButton, hasPickupTime && hasValidPickup);
        setViewEnabled(rootView.findViewById(R.id.tlv_date_choose_time_btn), hasPickupTime);
        rootView.findViewById(R.id.date_picker).setVisibility(View.VISIBLE);
        restoreSavedPickup((Button) rootView.findViewById(R.id.tlv_date_choose_date_btn),
                                 (Button) rootView.findViewById(R.id.tlv_date_choose_time_btn));
        rootView.findViewById(R.id.tlv_date_choose_date_btn)
                               .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasPickupTime = false;
                if (isFutureOrder) {
                    // Future orders pick from the custom calendar built from availableDates; other
                    // flows use the CalendarView capped at maxReserveTime.
                    showCalendar(SlotUtils.buildDateOptions(availableDates, true, 0.0, 0L), false);
                } else {
                    setupCalendar(maxReserveTime);
                    setDatePickerVisibility(false, true, false);
                }
            }
        });
        rootView.findViewById(R.id.tlv_date_choose_time_btn)
                               .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasValidPickup = false;
                // Slots start at now plus the minimum when the return day is that day, else at
                // "00:00". With a limit of 18:00 on the same day, the end is "17:31"; otherwise
                // "23:30".
                String startTime = DateUtil.isSameDay(returnTimestamp, System.currentTimeMillis() + minDurationMs) ?
                                                                       DateUtil.formatMillis(System.currentTimeMillis() + minDurationMs, "HH:mm")
                                                                       : "00:00";
                // the last selectable slot ends 29 minutes before the limit
                String endTime   = DateUtil.isSameDay(returnTimestamp, maxReserveTime) ?
                                                                                             DateUtil.formatIsoFromMillis(maxReserveTime - 1740000L).split("T")[1].substring(0, 5)
                                                                                             : "23:30";
                setupTimePicker(SlotUtils.buildTimeSlots(startTime, endTime));
                setDatePickerVisibility(false, false, true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Helper of this listener, called from the time error dialog lambda; only the positive
            // button submits.
            public void onConfirm(String selectedVoucherCode, DialogInterface di, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    submitWithVoucher(selectedVoucherCode);
                }
            }

            @Override
            public void onClick(View view) {
                // The first Next confirms the date and the second applies the time or submits;
                // hasPickupTime and hasValidPickup track which step is due.
                if (!hasPickupTime) {
                    if (isFutureOrder) {
                        // In future mode the date comes from the custom dialog; otherwise
                        // returnDate was already set by the CalendarView listener.
                        returnDate     = String.format(Locale.getDefault(), "%02d/%02d/%02d",
                                datePickerDialog.getSelectedDay().getDay(), datePickerDialog.getSelectedDay().getMonth() + 1,
                                datePickerDialog.getSelectedDay().getYear() - 2000);
                        returnTimestamp = DateUtil.parseDate(returnDate, "dd/MM/yy");
                        returnDisplayDate = SlotUtils.formatDisplayDate(activity, returnDate, datePickerDialog.getSelectedDay().getYear(),
                                datePickerDialog.getSelectedDay().getMonth() + 1, datePickerDialog.getSelectedDay().getDay());
                    }
                    hasPickupTime = true;
                    setDatePickerVisibility(true, false, false);
                    calendarView.setVisibility(View.GONE);
                    setViewEnabled(nextButton, hasValidPickup);
                    setViewEnabled(rootView.findViewById(R.id.tlv_date_choose_time_btn), true);
                    ((TextView) rootView.findViewById(R.id.tlv_date_choose_date_btn)).setText(returnDate);
                    String subtitle = activity.getString(R.string.fragment_car_collection_tlv_time_picker_title);
                    ((TextView) rootView.findViewById(R.id.car_collection_tlv_date_picker_title)).setText(subtitle);
                    // If the chosen date is today or the last allowed day, the time text is
                    // cleared and Next disabled, so a time must be picked within the limits.
                    if (DateUtil.isSameDay(returnTimestamp, new Date().getTime())
                            || DateUtil.isSameDay(returnTimestamp, new Date().getTime() + maxDurationMs)) {
                        hasValidPickup = false;
                        ((TextView) rootView.findViewById(R.id.tlv_date_choose_time_btn)).setText("");
                        setViewEnabled(nextButton, false);
                    }
                } else {
                    if (!hasValidPickup) {
                        String selectedTime =
                                numberPicker.getDisplayedValues()[numberPicker.getValue() - 1];
                        applyPickedTime(selectedTime);
                        return;
                    }
                    // A time of "00:00" counts as not chosen and asks first through the error
                    // dialog.
                    if (((TextView) rootView.findViewById(R.id.tlv_date_choose_time_btn)).getText().toString().equals("00:00")) {
                        showTimeErrorDialog((di, i1) -> onConfirm(authToken, di, i1));
                    } else {
                        submitWithVoucher(authToken);
                    }
                }
            }
        });
    }

    /**
     * Marks the time step done, rebuilds returnTimestamp from returnDate and the picked time, and
     * sets the header back to the date-picker title.
     */
    private void applyPickedTime(String selectedTime) {
        hasValidPickup = true;
        numberPicker.setVisibility(View.GONE);
        setDatePickerVisibility(true, false, false);
        returnTimestamp = DateUtil.parseDate(returnDate + selectedTime, "dd/MM/yyHH:mm");
        ((TextView) rootView.findViewById(R.id.tlv_date_choose_time_btn)).setText(selectedTime);
        String title = activity.getString(R.string.fragment_car_collection_tlv_date_picker_title);
        ((TextView) rootView.findViewById(R.id.car_collection_tlv_date_picker_title)).setText(title);
    }

    /**
     * Keeps the code in voucherCode. With usable vouchers the picker opens and its result goes
     * through proceedReservation; otherwise the future booking is sent at returnTimestamp in ISO
     * form.
     */
    public void submitWithVoucher(String selectedVoucherName) {
        voucherCode = selectedVoucherName;
        setDatePickerVisibility(true, false, false);
        if (hasAvailableVouchers()) {
            openVoucherPicker();
        } else {
            reserveFutureCar(selectedVoucherName, DateUtil.formatIsoFromMillis(returnTimestamp));
        }
    }

    /**
     * Reads the user's session token as an ISO instant: its date fills the first button as
     * "dd/MM/yyyy" and its time the second as "HH:mm". Both step flags are set, so the picker
     * starts as complete. Needs activity.user non-null.
     */
    public void restoreSavedPickup(Button pickupBtn, Button returnBtn) {
        String token = activity.user.getSessionToken();
        if (token != null) {
            pickupBtn.setText(DateUtil.convertDateFormat(token, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd/MM/yyyy"));
            returnBtn.setText(DateUtil.convertDateFormat(token, "yyyy-MM-dd'T'HH:mm:ss'Z'", "HH:mm"));
            setViewEnabled(returnBtn, true);
            setViewEnabled(nextButton, true);
            hasPickupTime = true;
            hasValidPickup = true;
            returnTimestamp = DateUtil.parseIsoDate(token);
        }
    }

    /**
     * Stores the slots even when empty. A null or empty list shows the return-date error and
     * closes the card; otherwise the two-date picker opens.
     */
    public void onAvailableSlots(List datesList) {
        availableDates = datesList;
        if (datesList != null && datesList.size() != 0) {
            showDateTimeSelection();
        } else {
            activity.buildNeutralDialog(activity.getString(R.string.error_return_date), true);
            if (callback != null) {
                callback.onClose();
            }
        }
    }

    /**
     * Offers a different slot from the server. For "2025-03-07T14:30:00Z", the date label is
     * "07/03" and the time "14:30". On the same day only the time shows; otherwise both, with the
     * first "at" changed to "on the". Both values are bolded by text replacement.
     */
    public void showAlternativeDateDialog(final String futureDate, final String token) {
        String dateOnly         = futureDate.split("T")[0];
        String regName             = dateOnly.substring(5, 10).split("-")[1] + "/" + dateOnly.substring(5, 10).split("-")[0];
        String timeOnly         = futureDate.split("T")[1].substring(0, 5);
        String regcurrentDateStr        = DateUtil.formatNow("yyyy-MM-dd");
        boolean isSameDay = regcurrentDateStr.equals(dateOnly);
        String description = String.format("%s %s %s", activity.getString(R.string.reserve_tlv_alternative_date_dialog_content), isSameDay ? timeOnly : regName, isSameDay ? "" : activity.getString(R.string.reserve_tlv_alternative_date_dialog_content_time) + " " + timeOnly);
        description        = !isSameDay ? description.replaceFirst("at", "on the") : description;
        Spanned styledDescription = Html.fromHtml(description.replace(timeOnly, "<b>" + timeOnly + "</b>").replace(regName, "<b>" + regName + "</b>"));
        View dialogView      = activity.getLayoutInflater().inflate(R.layout.reserve_tlv_alternative_date_dialog, null);
        ((TextView) dialogView.findViewById(R.id.reserve_tlv_alternative_date_content)).setText(styledDescription);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialog.setView(dialogView);
        alertDialog.show();
        // OK books the offered date with the given voucher; cancel closes the card.
        dialogView.findViewById(R.id.reserve_tlv_alternative_date_ok_btn)
                .setOnClickListener(
                         v -> onAlternativeConfirm(alertDialog, token, futureDate, v));
        dialogView.findViewById(R.id.reserve_tlv_alternative_cancel_btn)
                    .setOnClickListener(
                         v -> onAlternativeCancel(alertDialog, v));
    }

    /**
     * Timer views show only for registered users, and the sign-up prompts and sign-in link only
     * for others. The sign-in link returns as request 1001 like sign-up.
     */
    public void updateRegisterState(boolean isRegistered) {
        logDebug("handleRegisterStateUi: " + isRegistered);
        int visibility = isRegistered ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.tv_timer).setVisibility(visibility);
        rootView.findViewById(R.id.tv_timer_titel).setVisibility(visibility);
        rootView.findViewById(R.id.tv_timer_minutes).setVisibility(visibility);
        rootView.findViewById(R.id.tv_timer_seconds).setVisibility(visibility);
        rootView.findViewById(R.id.tv_des).setVisibility(visibility);
        if (activity != null) {
            String buttonText = activity.getString(isRegistered ? R.string.fragment_car_collection_save :
                                                                   R.string.main_activity_register);
            ((TextView) rootView.findViewById(R.id.tv_save)).setText(buttonText);
        }
        rootView.findViewById(R.id.car_collection_pencil).setVisibility(isRegistered ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.car_collection_alreadyRegistered_tv).setVisibility(isRegistered ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.car_collection_alreadyRegistered_underline).setVisibility(isRegistered ? View.GONE : View.VISIBLE);
        // Registered users keep the future image's current visibility, and the text copies it, so
        // setupPriceButtons' choice stands; others get INVISIBLE, which keeps layout space.
        rootView.findViewById(R.id.imgb_future).setVisibility(isRegistered ? rootView.findViewById(R.id.imgb_future).getVisibility() : View.INVISIBLE);
        rootView.findViewById(R.id.tv_future).setVisibility(isRegistered ? rootView.findViewById(R.id.imgb_future).getVisibility() : View.INVISIBLE);
        rootView.findViewById(R.id.car_collection_alreadyRegistered_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, SignInActivity.class).putExtra("screen", "בועית כתומה"), 1001);
            }
        });
        // With no reservations allowed, the price-list text's end (7 is END) is tied to the
        // parent's end, since the future controls are hidden.
        if (isRegistered && getArguments() != null
                    && getArguments().getInt("maxReserveCarsAllowed") == 0) {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(rootView);
            constraints.connect(R.id.tv_pricelist, 7, rootView.getId(), 7, 0);
            constraints.applyTo(rootView);
        }
        if (!isRegistered) {
            rootView.findViewById(R.id.constraintLayout_btn_save).setContentDescription("Press here to sign up");
        }
    }

    /**
     * Logs the failure, closes the progress dialog and shows the server message.
     */
    public void onFutureOrderFailed(String errorMessage) {
        AnalyticsEvents.logShareEvent(activity, "future_order_failed",
                car.getParkingStationName(), errorMessage, isTlv,
                "שמור", activity.user.getCrmGuid());
        dismissProgressDialog();
        activity.buildNeutralDialog(errorMessage, true);
    }

    /**
     * Shows the done fragment and closes the card after 2 seconds if a callback is set.
     */
    public void onFutureOrderSuccess(SendFutureReservationsResponse response) {
        AnalyticsEvents.logShareEvent(activity, "future_order_success",
                car.getParkingStationName(), null, isTlv,
                "שמור", activity.user.getCrmGuid());
        dismissProgressDialog();
        ReserveTlvDoneFragment fragment = new ReserveTlvDoneFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.reservation_done_container, fragment).commitNowAllowingStateLoss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onClose();
                }
            }
        }, 2000L);
    }

    /**
     * Copies parkingStationType onto the car before booking; "reservationId" is passed when
     * present.
     */
    public void reserveCar(final String voucherCode) {
        hasPaymentCode = TextHelper.isNotBlank(voucherCode);
        showProgress(activity);
        car.setParkingStationType(parkingStationType);
        ((BookingPresenter) presenter).bookCar(car.getFormattedCarId(false), car, voucherCode,
                                                       getArguments() != null ? getArguments().getString("reservationId") : null);
        AnalyticsEvents.logSaveCarClick(activity, car.getParkingStationName(), isTlv,
                MainActivity.showOnlyPrivateLabels, car.isParkingStationTypeOneOrThree(),
                activity.user.getCrmGuid());
    }

    /**
     * A null message, or one that contains "ORA" (case-sensitive) or "SQL" (any case), is replaced
     * by the general message: "SQL timeout" is replaced, "Card declined" is shown.
     */
    public void onSaveFailed(String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isFutureOrder) {
            AnalyticsEvents.logUserEvent(activity, "save_car_future_order_failed",
                    car.getParkingStationName(), isTlv ? "tlv" : "share",
                    activity.user.getAuthToken(), errorMessage, activity.user.getCrmGuid());
        } else {
            AnalyticsEvents.logVoucherEvent(activity, "save_car_failed", car
                            .getParkingStationName(),
                    isTlv ? "tlv" : "share", car.isParkingStationTypeOneOrThree(),
                    hasPaymentCode, errorMessage, MainActivity.showOnlyPrivateLabels,
                    activity.user.getCrmGuid());
        }
        final String finalErrorMessage = errorMessage != null && !errorMessage.contains("ORA") && !errorMessage
                .toUpperCase().contains("SQL")
                                                 ? errorMessage
                                                 : MyApp.generalErrorMessage;
        // Falls back to getActivity when the stored activity is null.
        if (activity != null) {
            activity.buildNeutralDialog(finalErrorMessage, true);
        } else if (getActivity() != null) {
            ((BaseActivity) getActivity()).buildNeutralDialog(finalErrorMessage, true);
        }
    }

    /**
     * If DriverSetting holds a booking code, the alternative date dialog opens with the current
     * voucher. Otherwise the car's position, the car and the voucher flag are saved and the host
     * is told; non-numeric coordinates throw in parseDouble.
     */
    public void onSaveSuccess() {
        if (isFutureOrder) {
            AnalyticsEvents.logUserEvent(activity, "save_car_future_order_success",
                    car.getParkingStationName(), isTlv ? "tlv" : "share",
                    activity.user.getAuthToken(), null, activity.user.getCrmGuid());
        } else {
            AnalyticsEvents.logVoucherEvent(activity, "save_car_success", car
                            .getParkingStationName(),
                    isTlv ? "tlv" : "share", car.isParkingStationTypeOneOrThree(),
                    hasPaymentCode, null, MainActivity.showOnlyPrivateLabels,
                    activity.user.getCrmGuid());
        }
        dismissProgressDialog();
        String bookingCode = DriverSetting.getOrCreateInstance().getBookingCode();
        if (bookingCode != null) {
            showAlternativeDateDialog(bookingCode, voucherCode);
        } else if (callback != null && car != null) {
            LatLng carLocation = new LatLng(
                Double.parseDouble(car.getCarLocationLatitude()),
                Double.parseDouble(car.getCarLocationLongitude()));
            DriverSetting.getOrCreateInstance().setLastKnownLocation(carLocation);
            DriverSetting.getOrCreateInstance().setCar(car);
            DriverSetting.getOrCreateInstance().setVoucherAllowed(getArguments() != null
                    && getArguments().getInt("voucherAllowed") > 0);
            DriverSetting.getOrCreateInstance().save(activity);
            callback.onCarSaved(car);
        }
    }

    /**
     * Same as reserveCar but asks for availability at futureOrderTime with the loader progress;
     * the car goes in as its string form.
     */
    public void reserveFutureCar(String voucherCode, String futureOrderTime) {
        hasPaymentCode = TextHelper.isNotBlank(voucherCode);
        String reservationId = getArguments() != null ? getArguments().getString("reservationId") : null;
        showProgressWithLoader(activity);
        BookingPresenter presenter = (BookingPresenter) this.presenter;
        presenter.fetchAvailability(car.getFormattedCarId(false), activity.user.getAuthToken(),
                                           futureOrderTime, String.valueOf(car),
                                           voucherCode, reservationId);
        AnalyticsEvents.logSaveCarClick(activity, car.getParkingStationName(), isTlv,
                MainActivity.showOnlyPrivateLabels, car.isParkingStationTypeOneOrThree(),
                activity.user.getCrmGuid());
    }

    /**
     * Asks the user to complete the contract or payment details. token is the request code onActivityResult
     * receives on return.
     */
    public void showContractDialog(String message, final Class cls, final int token) {
        // The copy is a final local for the listener's analytics calls.
        String accountType = activity.registered && activity.user != null
                                     ? (activity.user.isTourist() ? "תייר" : "ישראלי")
                                     : "לא ידוע";
        final String accountTypeCopy = accountType;
        PopupDialog dialog = new PopupDialog(activity, null, message,
                                                   activity.getString(R.string.continue_), activity
                                                       .getString(
                                                           R.string.cancel),
                                                   new PopupDialog.Listener() {
            @Override
            public void onPositive(PopupDialog popupDialog) {
                Intent intent = new Intent(activity, cls);
                intent.putExtra("intent key id", activity.user.getIdNumber());
                if (cls == ContractActivity.class) {
                    intent.putExtra("intent key full name",
                            activity.user.getFirstName() +" " +activity.user.getLastName());
                    intent.putExtra(
                        "intent key passport type", activity.user.isTourist());
                    intent.putExtra("state", ContractActivity.State.STATE_CONTRACT_ONLY_2);
                    intent.putExtra("isTlv", isTlv);
                }
                if (!isAdded() || isDetached()) {
                    showToast(activity.getString(R.string.general_error));
                } else {
                    startActivityForResult(intent, token);
                }
                popupDialog.dismiss();
                AnalyticsEvents.logCompletionPopupClick(activity, accountTypeCopy,
                        "המשך", activity.user.getCrmGuid());
            }

            @Override
            public void onNegative(PopupDialog popupDialog) {
                popupDialog.dismiss();
                AnalyticsEvents.logCompletionPopupClick(activity, accountTypeCopy,
                        "בטל", activity.user.getCrmGuid());
            }
        });
        dialog.setIcon(R.drawable.ic_launcher_flag);
        // The dialog is not shown when the activity is finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A value of 0 means the contract or card is missing. Both 0 gives request 1005, one 0 gives
     * 1004, neither returns true.
     */
    public boolean checkContract(boolean setPendingFlag) {
        // Both missing uses 1005, which onActivityResult chains to payment with 1004. Either one missing uses
        // 1004 directly.
        if (activity.user.getDriverLastSignedContractDocDC() == 0 && activity.user.getValidCreditCard() == 0) {
            showContractDialog(activity.getString(R.string.contract_missing_dc_cc),
                    ContractActivity.class, 1005);
        } else if (activity.user.getDriverLastSignedContractDocDC() == 0) {
            showContractDialog(activity.getString(R.string.contract_missing_dc),
                    ContractActivity.class, 1004);
        } else if (activity.user.getValidCreditCard() == 0) {
            showContractDialog(activity.getString(R.string.contract_missing_cc),
                    PaymentDetailsActivity.class, 1004);
        } else {
            return true;
        }
        // Recorded only on failure. onActivityResult reads it after a 1004 result to choose the button to
        // replay.
        pendingContractCheck = setPendingFlag;
        return false;
    }

    /**
     * Resumes the flow by request code: 1001 registration, 1002 voucher, 1006 category, 1004
     * contract or payment, 1005 contract then payment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Registration is read back from the "shared prefs" preferences, not from the result
            // intent.
            boolean newRegistrationState = activity.getSharedPreferences("shared prefs", 0).getBoolean("is registered", false);
            isRegistered  = newRegistrationState;
            activity.registered = isRegistered;
            updateRegisterState(isRegistered);
            return;
        }
        if (requestCode == 1002) {
            Voucher voucher = (data != null) ? (Voucher) data.getSerializableExtra("voucher") : null;
            if (resultCode == Activity.RESULT_OK && voucher != null) {
                voucherCode = voucher.getId();
                // A mandatory voucher goes ahead with no confirmation; otherwise the user
                // confirms, and declining clears voucherCode and proceeds without it.
                if (voucher.isMandatoryRedeem()) {
                    proceedReservation(voucher.getId());
                    return;
                }
                final PopupDialog dialog = new PopupDialog(activity,
                                                           activity.getString(R.string.vouchers_rusure_dialog_title), voucher.getSummary(activity),
                                                           activity.getString(R.string.yes),
                                                           activity.getString(R.string.vouchers_rusure_dialog_no),
                                                           new PopupDialog.Listener() {
                    @Override
                    public void onPositive(PopupDialog popupDialog) {
                        proceedReservation(voucherCode);
                        popupDialog.dismiss();
                    }

                    @Override
                    public void onNegative(PopupDialog popupDialog) {
                        voucherCode = "";
                        proceedReservation("");
                        popupDialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setIcon(R.drawable.ic_voucher_selected);
            } else if (resultCode == Activity.RESULT_OK) {
                proceedReservation("");
            } else {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            return;
        }
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // Reads data without a null check; the category screen must return an intent with
            // RESULT_OK.
            carCategoryCode = data.getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_GROUP_NAME);
            carCategoryName = data.getStringExtra(ChooseCarCategoryActivity.EXTRA_SELECTED_CATEGORY);
            startReservation(true);
            return;
        }
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // Both requirements are marked met on the local user, so checkContract passes when the
            // button is clicked again.
            activity.user.setDriverLastSignedContractDocDC(1);
            activity.user.setValidCreditCard(1);
            if (pendingContractCheck) {
                rootView.findViewById(R.id.imgb_future).performClick();
            } else {
                rootView.findViewById(R.id.constraintLayout_btn_save).performClick();
            }
            return;
        }
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // After the contract, payment details open as 1004, so this chain ends in the 1004
            // branch.
            startActivityForResult(new Intent(activity, PaymentDetailsActivity.class), 1004);
        }
    }

    /**
     * isSaveMode wins and uses submitReservation, which reads voucherCode from the field; else the
     * future flag decides between a future booking at returnTimestamp and an immediate reserveCar.
     */
    public void proceedReservation(String voucher) {
        if (isSaveMode) {
            submitReservation();
        } else if (isFutureReservationAllowed) {
            reserveFutureCar(voucher, DateUtil.formatIsoFromMillis(returnTimestamp));
        } else {
            reserveCar(voucher);
        }
    }

    public void submitReservation() {
        // Builds ISO strings from the button texts, such as "05/03/25" + "10:00".
        String pickupIso = DateUtil.normalizeIsoDate(pickupDateButton.getText().toString() + pickupTimeButton.getText().toString(), "dd/MM/yyHH:mm");
        String returnIso = DateUtil.normalizeIsoDate(returnDateButton.getText().toString() + returnTimeButton.getText().toString(), "dd/MM/yyHH:mm");
        rootView.findViewById(R.id.tlv_date_calendar_root).setVisibility(View.GONE);
        rootView.findViewById(R.id.custom_calendar_container_).setVisibility(View.GONE);
        rootView.findViewById(R.id.reservation_done_container).setVisibility(View.VISIBLE);
        ReserveTlvBookFragment bookFragment = new ReserveTlvBookFragment(car, carCategoryCode,
                carCategoryName == null ? car.getLocalizedDigitalCarCategory() : carCategoryName);
        // Result 1 sends the reservation, passing voucherCode and the literal "3" into the last
        // two parameters; result -1 hides the container.
        bookFragment.setListener(new PriceListFragment.ResultCallback() {
            @Override
            public void onResult(Bundle bundle, int result) {
                if (result == 1) {
                    sendReservationRequest(activity.user.getAuthToken(), stationCode, pickupIso, returnIso, voucherCode, "3");
                } else if (result == -1) {
                    rootView.findViewById(R.id.reservation_done_container).setVisibility(View.GONE);
                }
            }
        });
        // commitNow adds the fragment synchronously, so it is in place before setBookingData and
        // populateView run.
        getChildFragmentManager().beginTransaction().add(R.id.reservation_done_container, bookFragment, "tag").commitNow();
        bookFragment.setBookingData(getArguments() != null ? (BuzzStations) getArguments().getSerializable("station") : null,
                pickupIso, returnIso);
        bookFragment.populateView();
    }

    public void onPricelistDialogButton(final AlertDialog dialog, View v) {
        dialog.dismiss();
        isPriceListShown = false;
    }

    public void onPricelistClose(final AlertDialog dialog, View v) {
        dialog.dismiss();
        isPriceListShown = false;
    }

    /**
     * Shows the price list at most once per mode. The condition returns when the flag for the
     * current mode, "do not show price list tlv" with future reservations or "do not show price
     * list" without, is already set. The flag is written before showing.
     */
    public void maybeShowPriceList() {
        SharedPreferences prefs = activity
                    .getSharedPreferences("shared prefs", Context.MODE_PRIVATE);
        if ((!isFutureReservationAllowed
                       || prefs.getBoolean("do not show price list tlv", false))
                    && (isFutureReservationAllowed
                                || prefs.getBoolean("do not show price list", false))) {
            return;
        }
        prefs.edit().putBoolean(isFutureReservationAllowed
                                        ? "do not show price list tlv"
                                        : "do not show price list", true)
                .apply();
        showPriceList(false);
    }

    /**
     * Books the offered slot; futureDate is used as the order time.
     */
    public void onAlternativeConfirm(final AlertDialog dialog, String voucher, String futureDate, View v) {
        dialog.dismiss();
        reserveFutureCar(voucher, futureDate);
    }

    public void onAlternativeCancel(final AlertDialog dialog, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * Logs the click when a user exists, marks the order as future, and asks for stations with the
     * group code. A null station code goes to showSlotsFailure, which closes the card.
     */
    public void submitFutureOrder(String stationCode, String groupCode) {
        if (activity.user != null) {
            String accountType = activity.registered
                                         ? (activity.user.isTourist() ? "תייר"
                                                        : "ישראלי")
                                         : "לא ידוע";
            AnalyticsEvents.logFutureOrderClick(activity, accountType,
                    "שמור", activity.user.getCrmGuid());
        }
        isFutureOrder = true;
        if (stationCode != null) {
            ((BookingPresenter) presenter).fetchStations(stationCode, groupCode);
        } else {
            showSlotsFailure("Missing parking station code");
        }
    }

    /**
     * initialize calls updateArrowVisibility and showSavedPopup during onCreateView, so this must
     * be called before the view is created for them to see the range.
     */
    public void setPageRange(int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount   = pageCount;
    }

    /**
     * The dialog is dismissed only while the activity is alive, but the host is told to close in
     * both cases.
     */
    public void showSlotsFailure(String errorMessage) {
        logDebug("onAvailableSlotsFailure. " + errorMessage);
        activity.showOkDialog(errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (!activity.isFinishing()) {
                    di.dismiss();
                }
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * For analytics, ".000" is removed and the dates reduced to "yyyyMMdd":
     * "2025-03-05T10:00:00.000Z" becomes "20250305". The request uses carCategoryCode when set,
     * else the car's group name.
     */
    public void sendReservationRequest(String authToken, String stationCode, String pickupDate, String returnDate, String startTime, String endTime) {
        if (activity.user != null) {
            String accountType = activity.registered
                    ? (activity.user.isTourist() ? "תייר" : "ישראלי")
                    : "לא ידוע";
            String startFormatted = DateUtil.convertDateFormat(
                    pickupDate.replace(".000", ""),
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyyMMdd"
            );
            String endFormatted = DateUtil.convertDateFormat(
                    returnDate.replace(".000", ""),
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyyMMdd"
            );
            AnalyticsEvents.logFutureOrderDateClick(activity, accountType,
                    "שמור", startFormatted, endFormatted,
                    car.getParkingSpotAddress(), activity.user.getCrmGuid());
        }
        showProgress(activity);
        String groupName = carCategoryCode == null ? car.getGroupName() : carCategoryCode;
        ((BookingPresenter)this.presenter).sendReservations(
                authToken, stationCode, groupName,
                pickupDate, returnDate, startTime, endTime
        );
    }

    /**
     * Shows at most one of the three parts per call, based on which flags are true.
     */
    public void setDatePickerVisibility(boolean showDatePicker, boolean showCalendar, boolean showTimePicker) {
        rootView.findViewById(R.id.car_collection_tlv_date_picker_buttons_root).setVisibility(showDatePicker ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.car_collection_tlv_date_picker_calendar_root).setVisibility(showCalendar ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.car_collection_tlv_date_picker_hours_root).setVisibility(showTimePicker ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for availability from now to now plus maxDurationMs, both as
     * "yyyy-MM-dd'T'HH:mm:ss'Z'". Uses the user's auth token, or appSettings.registered without a
     * user; does nothing while config is null.
     */
    public void requestSlotsForStation(String voucherCode) {
        if (MyApp.appSettings.getConfig() != null) {
            String futureZ      = DateUtil.formatMillis(System.currentTimeMillis() + maxDurationMs, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            String nowZ         = DateUtil.formatNow("yyyy-MM-dd'T'HH:mm:ss'Z'");
            String authToken;
            User u = activity.user;
            if (u != null) {
                authToken = u.getAuthToken();
            } else {
                authToken = MyApp.appSettings.registered;
            }
            ((BookingPresenter) presenter).checkAvailability(authToken, car.getParkingStationCode(), car.getGroupName(), nowZ, futureZ, voucherCode);
        }
    }

    /**
     * A null code shows an error and asks for no categories.
     */
    public void requestNearbyStation(String stationCode) {
        if (stationCode != null) {
            ((BookingPresenter) presenter).fetchCategories(stationCode);
        } else {
            showMissingStationError("Missing parking station code");
        }
    }

    /**
     * Return fields become strings of spaces rather than null, and returnTimestamp 0, which
     * handleNextStep's return-before-pickup check treats as unset.
     */
    public void showMinDurationError() {
        showToast(activity.getString(R.string.error_date_less_than_min_duration));
        returnDate     = "      ";
        returnTimestamp = 0;
        returnDisplayDate = "       ";
    }

    /**
     * Opens the custom date dialog. It is created for today on first use, or moved to the date
     * from parseSelectedDates ("06","03","25" gives 2025, month index 2, day 6). Selectable days
     * come from validDates. hasSlots picks the two-date picker; otherwise the slot picker opens
     * with a limit of now plus maxFutureStartDays days (999 days = 86,313,600,000 ms).
     */
    public void showCalendar(Calendar[] validDates, boolean hasSlots) {
        isFirstLoad = true;
        String[] currentDates = parseSelectedDates();
        Calendar calendar = Calendar.getInstance();
        if (datePickerDialog == null) {
            datePickerDialog =
                DatePickerDialog.newInstance(null, calendar.get(Calendar.YEAR),
                                             calendar.get(Calendar.MONTH),
                                             calendar.get(Calendar.DAY_OF_MONTH));
        } else if (currentDates != null && currentDates.length >= 2) {
            datePickerDialog.initialize(null, Integer.parseInt(currentDates[2]) + 2000,
                    Integer.parseInt(currentDates[1]) - 1,
                    Integer.parseInt(currentDates[0]));
        }
        datePickerDialog.setSelectableDays(validDates);
        datePickerDialog.setAccentColor(-1);
        datePickerDialog.setAutoDismiss(true);
        if (hasSlots) {
            showDateTimeSelection();
        } else {
            setupSlotRequestButtons(
                System.currentTimeMillis() + maxFutureStartDays * 86400000L, "");
        }
        Calendar returnCal = Calendar.getInstance();
        // returnDate is set from the dialog's selected day even when pickup is being edited.
        returnDate = String.format(Locale.getDefault(), "%02d/%02d/%02d",
                datePickerDialog.getSelectedDay().getDay(), datePickerDialog.getSelectedDay().getMonth() + 1,
                datePickerDialog.getSelectedDay().getYear() - 2000);
        returnCal.set(datePickerDialog.getSelectedDay().getYear(), datePickerDialog.getSelectedDay().getMonth(),
                datePickerDialog.getSelectedDay().getDay());
        // Pickup days start today; return days start at the selected day.
        datePickerDialog.setMinDate(isPickupMode ? Calendar.getInstance() : returnCal);
        Calendar defaultCal = Calendar.getInstance();
        // The pickup maximum is today plus maxFutureStartDays. The return maximum is the earlier
        // of pickup plus maxDurationMs and the first available calendar from SlotUtils after
        // pickup; if that lands before returnTimestamp, the selection moves to that calendar and
        // returnDate follows.
        if (isPickupMode) {
            defaultCal.add(Calendar.DAY_OF_MONTH, maxFutureStartDays);
        } else {
            Calendar returnTime = DateUtil.parseDateToCalendar(
                DateUtil.formatIsoFromMillis(pickupTimestamp + maxDurationMs));
            Calendar minDate = SlotUtils.findAvailableCalendar(availableDates,
                DateUtil.formatIsoFromMillis(pickupTimestamp));
            defaultCal = returnTime.before(minDate) ? returnTime : minDate;
            if (defaultCal.getTime().before(new Date(returnTimestamp))) {
                datePickerDialog.setSelectedCalendar(null, minDate);
                returnDate = String.format(Locale.getDefault(), "%02d/%02d/%02d",
                    minDate.get(Calendar.DAY_OF_MONTH), minDate.get(Calendar.MONTH) + 1, minDate.get(Calendar.YEAR) - 2000);
                returnTimestamp = DateUtil.parseDate(returnDate+returnTimeButton.getText(), "dd/MM/yyHH:mm");
            }
        }
        datePickerDialog.setMaxDate(defaultCal);
        setViewEnabled(nextButton, true);
        rootView.findViewById(R.id.tlv_date_calendar_root).setVisibility(View.VISIBLE);
        calendarView.setVisibility(View.VISIBLE);
        // commitNowAllowingStateLoss adds the dialog right away, even after state has been saved.
        getChildFragmentManager().beginTransaction()
                .add(R.id.custom_calendar_container_, datePickerDialog)
                .commitNowAllowingStateLoss();
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePicker, int year, int month, int day) {
                // A picked day updates the date for the mode and parses its timestamp with the
                // current time text of that side.
                if (isPickupMode) {
                    pickupDate     = String.format(Locale.getDefault(), "%02d/%02d/%02d", day, month + 1, year - 2000);
                    pickupTimestamp = DateUtil.parseDate(pickupDate+pickupTimeButton.getText(), "dd/MM/yyHH:mm");
                } else {
                    returnDate     = String.format(Locale.getDefault(), "%02d/%02d/%02d", day, month + 1, year - 2000);
                    returnTimestamp = DateUtil.parseDate(returnDate+returnTimeButton.getText(), "dd/MM/yyHH:mm");
                }
            }
        });
        datePickerDialog.attachTo(activity);
    }

    /**
     * On Android 13 (TIRAMISU) and later with notifications off: if the permission is permanently
     * denied, a dialog offers the settings screen; otherwise permission is requested with code
     * 1003. Earlier versions, or notifications on, go straight to the station-unavailable state.
     * All three dialog exits also go there.
     */
    public void handleNotificationPermission(String stationCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            if (PermissionHelper.somePermissionPermanentlyDenied(activity,
                    "android.permission.POST_NOTIFICATIONS")) {
                final PopupDialog dialog = new PopupDialog(activity,
                                                           getString(R.string.notification_title), null,
                                                           getString(R.string.notification_message),
                                                           getString(R.string.continue_), null,
                                                           new PopupDialog.Listener() {
                    @Override
                    public void onPositive(PopupDialog popupDialog) {
                        popupDialog.dismiss();
                        AppUtil.openAppSettings(
                                popupDialog.getContext(),
                                "android.settings.APP_NOTIFICATION_SETTINGS");
                        showStationUnavailable(stationCode);
                    }

                    @Override
                    public void onNegative(PopupDialog popupDialog) {
                        showStationUnavailable(stationCode);
                    }
                });
                dialog.show();
                dialog.findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showStationUnavailable(stationCode);
                    }
                });
            } else {
                PermissionHelper.requestPermissions(activity, activity.getResources()
                                                        .getString(R.string.notification_permission_rational),
                        1003, "android.permission.POST_NOTIFICATIONS");
            }
        } else {
            showStationUnavailable(stationCode);
        }
    }

    public void setCallback(CarCollectionListener carCollectionListener) {
        callback = carCollectionListener;
    }

    /**
     * The limit defaults to now plus maxDurationMs. A non-future call uses the parsed limitDate,
     * or with no limitDate sets -1, which shows the return-date error and closes. Future calls, or
     * a null config, keep the default.
     */
    public void setReturnLimit(boolean isFutureOrder, String limitDate, final String voucherCode) {
        Config config = MyApp.appSettings.getConfig();
        long finalReturnLimit = System.currentTimeMillis() + maxDurationMs;
        if (config != null && (!isFutureOrder || limitDate != null)) {
            if (!isFutureOrder && limitDate != null) {
                finalReturnLimit = DateUtil.parseIsoDate(limitDate);
            } else if (!isFutureOrder && limitDate == null) {
                finalReturnLimit = -1;
            }
        }
        if (finalReturnLimit == -1) {
            activity.showOkDialog(activity.getString(R.string.error_return_date), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
        } else {
            setupSlotRequestButtons(finalReturnLimit, voucherCode);
        }
    }

    /**
     * Shows errorMessage only; on OK it dismisses while the activity is alive and closes the host.
     */
    public void showMessageAndClose(String errorMessage, String errorDescription) {
        activity.showOkDialog(errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                if (!activity.isFinishing()) {
                    di.dismiss();
                }
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * Next is re-enabled on every click before dispatch. Each date/time button sets the mode and
     * opens its calendar or time options. Pickup times start at now plus minFutureStartMs with no
     * upper bound. Return times run from pickup plus minDurationMs to pickup plus maxDurationMs;
     * pickup 10:00 with 1 h and 24 h gives 11:00 to 10:00 next day.
     */
    @Override
    public void onClick(View view) {
        setViewEnabled(nextButton, true);
        // tags are set from the same literals, so identity comparison matches them
        if (view.getTag() == "pickupDateBtn") {
            isPickupMode = true;
            showCalendar(SlotUtils.buildDateOptions(availableDates, true, minDurationMs, 0L), true);
        } else if (view.getTag() == "pickupTimeBtn") {
            isPickupMode = true;
            long now = new Date().getTime();
            setupTimePicker(SlotUtils.buildTimeOptions(availableDates, pickupDate, minFutureStartMs + now, Long.MAX_VALUE,
                    minDurationMs, false));
        } else if (view.getTag() == "returnDateBtn") {
            isPickupMode = false;
            showCalendar(SlotUtils.buildDateOptions(availableDates, true, 0.0, pickupTimestamp), true);
        } else if (view.getTag() == "returnTimeBtn") {
            isPickupMode = false;
            setupTimePicker(SlotUtils.buildTimeOptions(availableDates, returnDate, pickupTimestamp + minDurationMs,
                    pickupTimestamp + maxDurationMs, 0L, true));
        } else if (view.getId() == nextButton.getId()) {
            handleNextStep();
        }
        String title = activity.getString(isPickupMode
                ? R.string.reserve_tlv_date_pickup_date_title
                : R.string.reserve_tlv_date_return_date_title);
        // For a time tag, the lowercased date word in the title is replaced by the lowercased hour
        // word; Next shows the main title without its prefixes.
        String subtitle = ("" + view.getTag()).contains("Time")
                ? title.replace(activity.getString(R.string.accident_details_date).toLowerCase(),
                        activity.getString(R.string.accident_details_hour).toLowerCase())
                : title;
        String header = view.getId() == nextButton.getId()
                ? activity.getString(R.string.reserve_tlv_date_title).replace("מיקום, ", "").replace("location, ", "")
                : subtitle;
        ((TextView) rootView.findViewById(R.id.tlv_date_title)).setText(header);
    }

    /**
     * Reports the code through onError, closes the card after 2 seconds, and meanwhile shows the
     * done texts and the update button's done background.
     */
    private void showStationUnavailable(String stationCode) {
        callback.onError(stationCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onClose();
            }
        }, 2000L);
        ((TextView) rootView.findViewById(R.id.tv_dis_title_unavailable))
                .setText(activity.getString(R.string.fragment_car_collection_empty_station_done_title));
        ((TextView) rootView.findViewById(R.id.tv_dis_subtitle_unavailable))
                .setText(activity.getString(R.string.fragment_car_collection_empty_station_done_subtitle));
        rootView.findViewById(R.id.constraintLayout_btn_update)
                .setBackgroundResource(R.drawable.button_update_me);
    }

    /**
     * Sets up the whole card and must run with rootView inflated. It takes the activity from the
     * root view's context when missing. With no config yet it retries every 4 seconds.
     */
    public void initialize() {
        if (activity == null) {
            activity = (BaseActivity) this.rootView.getContext();
        }
        Config config = MyApp.appSettings.getConfig();
        if (config == null) {
            // configuration not loaded yet, retry later
            configRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialize();
                }
            }, 4000L);
            return;
        }
        // Limits and flags are read before the views are bound, because the setup calls below use
        // them.
        presenter = new BookingPresenter(this);
        isTlv = getArguments() != null && getArguments().getBoolean("isTlv");
        isFutureReservationAllowed = getArguments() != null && getArguments().getBoolean("isFutureReservationAllowed");
        areAllStationsUnavailable = (getArguments() != null && getArguments().getBoolean("areAllStationsInRadiusUnavailable", false));
        // With arguments present, the "station" argument must be there; its type drives config
        // keys and price lists.
        parkingStationType = getArguments() != null ? ((BuzzStations) getArguments()
                                                              .getSerializable("station"))
                                                     .getParkingStationType().intValue()
                                     : -1;
        // config values are in hours
        minFutureStartMs = (long) (Double.parseDouble(config
                                                              .getSettingOrDefault("TLV_minFutureStart", "0")) * 3.6E6d);
        maxFutureStartDays = Integer.parseInt(config.getSettingOrDefault("TLV_maxFutureStart", "999"));
        minDurationMs = (long) (Double.parseDouble(config
                                                              .getSettingOrDefault("TLV_minDuration", "1")) * 3.6E6d);
        maxDurationMs = (long) (Double.parseDouble(config
                                                              .getSettingOrDefault("TLV_maxDuration", "9999")) * 3.6E6d);
        updateCarImage(false);
        bindCarDetails();
        // Must come before the isEmptyStation check below, which reads the value this sets.
        setupSaveButton();
        setupDismissButton();
        setupPreviousArrow();
        setupNextArrow();
        updateArrowVisibility();
        setupPriceButtons();
        bindDateButtons();
        if (isEmptyStation) {
            showEmptyStationLayout(getArguments(), activity.registered);
        }
        updateRegisterState(activity.registered);
        showSavedPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initialize needs rootView, so it runs right after the inflate.
        rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_car_collection,
                                                       container, false);
        initialize();
        return rootView;
    }

    /**
     * Host callbacks: paging, closing, busy state while slots are picked, errors with a station
     * code, a saved car, and a switch to another station.
     */
    public static interface CarCollectionListener {
        void onCarSaved(Cars car);

        void onPrevious();

        void onNext();

        void onError(String message);

        void setBusy(boolean busy);

        void onClose();

        void onStationSelected(BuzzStations station);
    }
}
