/*
 * Lets the user pick a rental pickup and return date and time, and optionally a city, then hands
 * the choice back through the inherited callback. loadConfig reads hour-based limits from the app
 * config and the available slots from the arguments, then builds the views and buttons. Each
 * button opens either an embedded date picker or a number picker of time slots. onClick,
 * onNextPressed, onTimeSelected and the date-set listener keep the button texts, the dd/MM/yy date
 * strings and the millisecond fields in step, clearing later choices when an earlier one makes
 * them invalid. submitSelection turns the four button texts into ISO strings for the callback.
 */
package app.reservation2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.reserveTlv.view.ReserveTlvActivity;
import com.priberia.buzz_car.entities.Config;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.post.AvailableSlotsResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.views.DayPicker.DatePickerDialog;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.pricelist.PriceListFragment;
import app.reservation.ReserveCarFragment;
import app.util2.AnalyticsEvents;
import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.SlotUtils;
import app.util2.TextHelper;

public class ReserveTlvDateFragment extends PriceListFragment implements View.OnClickListener {

    // Dates (dd/MM/yyyy) that may be picked in the date picker
    public static Set disabledDates = new HashSet();
    public View rootView;
    public AutoCompleteTextView cityInput;
    public CalendarView pickupCalendar;
    public CalendarView returnCalendar;
    public DatePickerDialog datePicker;
    public NumberPicker timePicker;
    public Button pickupDateButton;
    public Button returnDateButton;
    public Button pickupTimeButton;
    public Button returnTimeButton;
    public Button nextButton;
    /**
     * True while the open date or time picker edits the pickup side. onNextPressed and
     * onTimeSelected read it to decide which fields the confirmed value goes to.
     */
    public boolean isPickup;
    /**
     * Epoch milliseconds of the chosen pickup. It is rebuilt from the pickupDate string plus the
     * pickup time text whenever either changes.
     */
    public long pickupMillis;
    /**
     * Epoch milliseconds of the chosen return. It is set to 0 when the return is cleared, and
     * onTimeSelected skips its order check in that case.
     */
    public long returnMillis;
    /**
     * Pickup day as dd/MM/yy. It is combined with HH:mm button text and parsed with the
     * dd/MM/yyHH:mm pattern.
     */
    public String pickupDate;
    public String returnDate;
    public String pickupDayTitle;
    public String returnDayTitle;
    public List slots;
    /**
     * Hour-based config values converted to milliseconds in loadConfig. For example, a setting of
     * 1.5 gives 1.5 × 3,600,000 = 5,400,000 ms.
     */
    public long minFutureStartMillis;
    public long minDurationMillis;
    public long maxDurationMillis;
    /**
     * Number of days from today that may be chosen as pickup. It defaults to 999.
     */
    public int maxFutureStartDays;
    /**
     * A time button showing this value makes onNextPressed ask for confirmation before submitting.
     */
    public final String firstTimeSlot = "00:00";
    /**
     * Choosing this pickup time clears a same-day return in onTimeSelected.
     */
    public final String lastTimeSlot = "23:30";
    /**
     * Maps the city label shown in the input to the value placed in the result bundle. It is
     * filled by addCities.
     */
    public Map cities = new HashMap();

    /**
     * Closes the innermost open layer: calendars, time picker or date picker. Only when nothing
     * was open does it clear the date arguments and report onResult(null, -1) as a cancel.
     */
    private void handleBack() {
        showDefaultTitle();
        rootView.findViewById(R.id.tlv_date_number_picker_title).setVisibility(View.GONE);
        boolean handled = false;
        if (rootView.findViewById(R.id.tlv_date_pickup_calendar_parent).getVisibility() == View.VISIBLE) {
            rootView.findViewById(R.id.tlv_date_pickup_calendar_parent).setVisibility(View.GONE);
            handled = true;
        }
        if (rootView.findViewById(R.id.tlv_date_return_calendar_parent).getVisibility() == View.VISIBLE) {
            rootView.findViewById(R.id.tlv_date_return_calendar_parent).setVisibility(View.GONE);
            handled = true;
        }
        if (timePicker.getVisibility() == View.VISIBLE) {
            timePicker.setVisibility(View.GONE);
            // Restores the city input hidden by showTimePicker. It shows only when cities exist
            // and no reservation is being edited.
            cityInput.setVisibility(!cities.isEmpty() && !ReserveTlvActivity.reservationPending ?
                    View.VISIBLE : View.GONE);
            handled = true;
        }
        // The date picker is dismissed even when a calendar was also hidden, so one back press can
        // close both.
        if (datePicker != null && datePicker.isVisible()) {
            datePicker.dismiss();
        } else if (!handled) {
            if (getArguments() != null) {
                getArguments().putString(ReserveTlvActivity.pickupBundleKey, null);
            }
            if (getArguments() != null) {
                getArguments().putString(ReserveTlvActivity.returnBundleKey, null);
            }
            if (callback != null) {
                callback.onResult(null, -1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_reserve_tlv_date, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Config and views are loaded only when the userVisible flag is set. The flag is then
        // cleared, so later resumes do not rebuild the buttons and lose their texts.
        if (userVisible) {
            loadConfig();
        }
        userVisible = false;
    }

    /**
     * Looks up the calendars and time picker and gives the shared return row its own icon and
     * hints. The return row reuses the same child ids as the pickup row.
     */
    public void setupViews() {
        ImageView iv = (ImageView) rootView.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_icon_small);
        iv.setImageResource(R.drawable.ic_return_small);
        pickupCalendar = (CalendarView) rootView.findViewById(R.id.tlv_date_pickup_calendar);
        returnCalendar = (CalendarView) rootView.findViewById(R.id.tlv_date_return_calendar);
        timePicker = (NumberPicker) rootView.findViewById(R.id.tlv_date_number_picker);
        TextView tv = (TextView) rootView.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_choose_date_btn);
        String returnDateHint = activity.getString(R.string.reserve_tlv_date_return_date);
        tv.setHint(returnDateHint);
        TextView tv2 = (TextView) rootView.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_choose_time_btn);
        String returnTimeHint = activity.getString(R.string.reserve_tlv_date_return_time);
        tv2.setHint(returnTimeHint);
    }

    /**
     * Binds the four row buttons and the next button. When an existing reservation is being
     * edited, it prefills them from the ISO strings in the arguments; otherwise both millis start
     * at now.
     */
    private void initButtons(View view) {
        pickupDateButton = (Button) view.findViewById(R.id.tlv_date_item_pickup).findViewById(R.id.tlv_date_choose_date_btn);
        returnDateButton = (Button) view.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_choose_date_btn);
        pickupTimeButton = (Button) view.findViewById(R.id.tlv_date_item_pickup).findViewById(R.id.tlv_date_choose_time_btn);
        returnTimeButton = (Button) view.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_choose_time_btn);
        nextButton = (Button) view.findViewById(R.id.tlv_date_next_btn);
        initButton(nextButton, activity.getString(R.string.continue_), ReserveTlvActivity.reservationPending);

        view.findViewById(R.id.back).setOnClickListener(this);

        String pickupTime, returnTime;
        // In edit mode each ISO argument is split into a dd/MM/yy date and an HH:mm time. These
        // are then joined and parsed back, so the millis match what the buttons show.
        if (getArguments() != null && ReserveTlvActivity.reservationPending) {
            this.pickupDate = DateUtil.convertIsoToString(getArguments()
                            .getString(ReserveTlvActivity.pickupBundleKey),
                    "dd/MM/yy");
            pickupTime = DateUtil.convertIsoToString(getArguments()
                            .getString(ReserveTlvActivity.pickupBundleKey),
                    "HH:mm");
            this.returnDate = DateUtil.convertIsoToString(getArguments()
                            .getString(ReserveTlvActivity.returnBundleKey),
                    "dd/MM/yy");
            returnTime = DateUtil.convertIsoToString(getArguments()
                            .getString(ReserveTlvActivity.returnBundleKey),
                    "HH:mm");
            this.pickupMillis = DateUtil.parseDate(this.pickupDate + pickupTime,
                    "dd/MM/yyHH:mm");
            this.returnMillis = DateUtil.parseDate(this.returnDate + returnTime,
                    "dd/MM/yyHH:mm");
        } else {
            this.pickupMillis = System.currentTimeMillis();
            this.returnMillis = System.currentTimeMillis();
            pickupTime = null;
            returnTime = null;
        }

        // The pickup date is always enabled. The pickup time is enabled only when a time is known,
        // and the return date only once both pickup parts exist. This forces the order: pickup
        // date, pickup time, return date, return time.
        initButton(pickupDateButton, ReserveTlvActivity.reservationPending ? this.pickupDate : "",
                true);
        initButton(pickupTimeButton, pickupTime, pickupTime != null);
        initButton(returnDateButton, ReserveTlvActivity.reservationPending ? this.returnDate : "",
                this.pickupDate != null && pickupTime != null);
        initButton(returnTimeButton, returnTime, returnTime != null);
    }

    /**
     * Acts on whichever step is open. It confirms the date picker for the pickup or return side,
     * commits the highlighted time, or submits when nothing is open. Afterwards, next stays
     * enabled only if all four buttons have text.
     */
    public void onNextPressed() {
        showDefaultTitle();
        if (isPickup && datePicker != null && datePicker.isVisible()) {
            ((FrameLayout) pickupCalendar.getParent()).setVisibility(View.GONE);
            setViewEnabled(pickupTimeButton, true);
            setViewEnabled(returnDateButton, true);
            ((Button) rootView.findViewById(R.id.tlv_date_item_pickup).findViewById(R.id.tlv_date_choose_time_btn)).setEnabled(true);
            // A pickup left in the past is moved to today, keeping the chosen time or 00:00. The
            // date string is rebuilt first because pickupMillis is parsed from it.
            if (pickupMillis < System.currentTimeMillis()) {
                this.pickupDate = DateUtil.formatMillis(System.currentTimeMillis(), "dd/MM/yy");
                pickupMillis = DateUtil.parseDate(this.pickupDate + (pickupTimeButton.getText().length() > 0 ? pickupTimeButton.getText().toString() : firstTimeSlot), "dd/MM/yyHH:mm");
            }
            // Changing the pickup day invalidates the pickup time and the whole return, so those
            // three texts are cleared before validateRange reads them.
            clearButtonTexts(pickupTimeButton, returnDateButton, returnTimeButton);
            // Slices dd/MM/yy into its parts. For example, "27/04/15" gives year 15 (substring
            // from 6), month 4 (3 to 5) and day 27 (0 to 2).
            pickupDayTitle = SlotUtils.formatDisplayDate(activity, this.pickupDate,
                    Integer.parseInt(this.pickupDate.substring(6)),
                    Integer.parseInt(this.pickupDate.substring(3, 5)),
                    Integer.parseInt(this.pickupDate.substring(0, 2)));
            pickupDateButton.setText(this.pickupDate);
            datePicker.dismiss();
            validateRange(this.pickupDate + pickupTimeButton.getText(), this.returnDate + returnTimeButton.getText());
        } else if (!isPickup && datePicker != null && datePicker.isVisible()) {
            rootView.findViewById(R.id.tlv_date_pickup_calendar_parent).setVisibility(View.GONE);
            ((FrameLayout) returnCalendar.getParent()).setVisibility(View.GONE);
            setViewEnabled(returnTimeButton, true);
            returnDateButton.setText(this.returnDate);
            ((Button) rootView.findViewById(R.id.tlv_date_item_return).findViewById(R.id.tlv_date_choose_time_btn)).setEnabled(true);
            // Without a separately picked return day, the return falls back to the pickup day
            // before returnMillis and the title are derived.
            if (this.returnDate == null) this.returnDate = this.pickupDate;
            returnMillis = DateUtil.parseDate(this.returnDate + returnTimeButton.getText(), "dd/MM/yyHH:mm");
            returnDayTitle = SlotUtils.formatDisplayDate(activity, this.returnDate,
                    Integer.parseInt(this.returnDate.substring(6)),
                    Integer.parseInt(this.returnDate.substring(3, 5)),
                    Integer.parseInt(this.returnDate.substring(0, 2)));
            datePicker.dismiss();
            validateRange(this.pickupDate + pickupTimeButton.getText(), this.returnDate + returnTimeButton.getText());
            clearButtonTexts(null, null, returnTimeButton);
        } else if (timePicker.getVisibility() == View.VISIBLE) {
            // Indexes the displayed values with value minus one, so it relies on the picker values
            // starting at 1.
            onTimeSelected(timePicker.getDisplayedValues()[timePicker.getValue() - 1]);
        } else if (pickupTimeButton.getText().toString().equals(firstTimeSlot) || returnTimeButton.getText().toString().equals(firstTimeSlot)) {
            showTimeErrorDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onConfirmDialog(dialog, which);
                }
            });
        } else submitSelection();
        setViewEnabled(nextButton, pickupDateButton.getText().length() > 0 && returnDateButton.getText().length() > 0 && pickupTimeButton.getText().length() > 0 && returnTimeButton.getText().length() > 0);
    }

    public void clearButtonTexts(Button pickupTime, Button returnDate, Button returnTime) {
        if (pickupTime != null) pickupTimeButton.setText("");
        if (returnDate != null) returnDateButton.setText("");
        if (returnTime != null) returnTimeButton.setText("");
    }

    /**
     * -1 is DialogInterface.BUTTON_POSITIVE. Any other button leaves the selection open.
     */
    public void onConfirmDialog(DialogInterface dialog, int which) {
        if (which == -1) submitSelection();
    }

    /**
     * Builds ISO strings from the button texts, not from the millis fields, so the buttons must
     * hold a full dd/MM/yy plus HH:mm. In edit mode it calls onSelect with the reservation id;
     * otherwise it logs the chosen dates, city and user type, and returns the bundle with result
     * code 1.
     */
    public void submitSelection() {
        Bundle bundle = new Bundle();
        String pickupIso = DateUtil.normalizeIsoDate(pickupDateButton.getText().toString() + pickupTimeButton.getText().toString(), "dd/MM/yyHH:mm");
        String returnIso = DateUtil.normalizeIsoDate(returnDateButton.getText().toString() + returnTimeButton.getText().toString(), "dd/MM/yyHH:mm");
        String selectedCity = ((AutoCompleteTextView) rootView.findViewById(R.id.tlv_date_city)).getText().toString();
        bundle.putString(ReserveTlvActivity.pickupBundleKey, pickupIso.replace("+0200", ".000Z"));
        bundle.putString(ReserveTlvActivity.returnBundleKey, returnIso.replace("+0200", ".000Z"));
        // An unknown typed city has no entry in the map, so the bundle gets null for the city.
        bundle.putString(ReserveTlvActivity.cityBundleKey, (String) cities.get(selectedCity));
        if (callback != null) {
            if (getArguments() != null && ReserveTlvActivity.reservationPending) {
                callback.onSelect("" + getArguments().getString(ReserveTlvActivity.reservationIdBundleKey),
                        pickupIso.replace("+0200", ".000Z"),
                        returnIso.replace("+0200", ".000Z"));
            } else {
                User user = activity.user;
                // The analytics event is sent only when a user object exists. The result is
                // returned either way.
                if (user != null) {
                    String hebIsraelType = "";
                    if (activity.registered) {
                        hebIsraelType = user.isForeign() ? "תייר" : "ישראלי";
                    } else {
                        hebIsraelType = "לא ידוע";
                    }
                    AnalyticsEvents.logFutureOrderDateClick(this.activity,
                            hebIsraelType, "תפריט",
                            DateUtil.convertDateFormat(pickupIso.replace(".000", ""), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd"),
                            DateUtil.convertDateFormat(returnIso.replace(".000", ""), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd"),
                            selectedCity, activity.user.getCrmGuid());
                }
                callback.onResult(bundle, 1);
            }
        }
    }

    /**
     * Fills the number picker with the given slot labels and swaps the header and icon for the
     * chosen side. An empty or null list shows an error toast instead and leaves the views
     * unchanged.
     */
    public void showTimePicker(String[] times, boolean isPickup) {
        if (times != null && times.length != 0) {
            this.isPickup = isPickup;
            SlotUtils.setNumberPickerValues(timePicker, times);

            String titleHeb = activity.getString(isPickup ? R.string.reserve_tlv_date_pickup_time_title
                    : R.string.reserve_tlv_date_return_time_title);
            String dayTitle = isPickup ? pickupDayTitle : returnDayTitle;

            ((TextView) rootView.findViewById(R.id.tlv_date_title)).setText(titleHeb);
            ((TextView) rootView.findViewById(R.id.tlv_date_number_picker_title)).setText(dayTitle);

            rootView.findViewById(R.id.tlv_date_number_picker_title).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.tlv_date_iv).setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) rootView.findViewById(R.id.tlv_date_iv);
            iv.setImageResource(isPickup ? R.drawable.ic_pickup_big : R.drawable.ic_return_big);

            // The city input is made INVISIBLE rather than GONE, which keeps its space in the
            // layout while the picker is shown.
            cityInput.setVisibility(!cities.isEmpty() && !ReserveTlvActivity.reservationPending ?
                    View.INVISIBLE : View.GONE);
            timePicker.setVisibility(View.VISIBLE);

            timePicker.setSelectedTextColor(activity.getResources().getColor(R.color.app_orange));
            return;
        }
        showToast(activity.getString(R.string.error_date_not_valid));
    }

    /**
     * Applies a confirmed time to the side being edited. It then checks the range and order,
     * clearing the return when it falls before the pickup plus the minimum duration, or before the
     * pickup itself.
     */
    public void onTimeSelected(String time) {
        if (isPickup) {
            setViewEnabled(returnDateButton, true);
            pickupTimeButton.setText(time);
            // Only the time part changes here: the day is taken from the current pickupMillis, and
            // the new HH:mm is parsed onto it.
            pickupMillis = DateUtil.parseDate(DateUtil.formatMillis(pickupMillis, "dd/MM/yy") + time, "dd/MM/yyHH:mm");
            returnTimeButton.setText("");
            // A pickup at the last slot leaves no same-day return slot, so a return on the pickup
            // day is cleared and its time button disabled.
            if (time.equals(lastTimeSlot) && this.returnDate != null && this.returnDate.equals(this.pickupDate)) {
                returnDateButton.setText("");
                returnTimeButton.setEnabled(false);
            }
            getDateParts();
            // A new pickup time always clears the return date and time, even if the check above
            // did not.
            clearButtonTexts(null, returnDateButton, returnTimeButton);
        } else {
            returnMillis = DateUtil.parseDate(this.returnDate + time,
                    "dd/MM/yyHH:mm");
            returnTimeButton.setText(time);
        }
        rootView.findViewById(R.id.tlv_date_number_picker_title).setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        cityInput.setVisibility(cities.isEmpty() || ReserveTlvActivity.reservationPending ? View.GONE : View.VISIBLE);
        validateRange(this.pickupDate + pickupTimeButton.getText(), this.returnDate + returnTimeButton.getText());
        // A returnMillis of 0 means no return is set, so the order check is skipped.
        if (!(returnMillis == 0) && new Date(pickupMillis).after(new Date(returnMillis))) {
            returnDateButton.setText("");
            returnTimeButton.setText("");
            returnMillis = 0;
        }
        // A pickup time that now lies in the past is blanked, so next cannot be enabled until a
        // valid time is picked.
        if (DateUtil.isInPast(new Date(pickupMillis))) pickupTimeButton.setText("");
    }

    /**
     * With exactly one city, its name is filled in and the input's visibility is left as it was.
     * With several, a dropdown of all labels is attached and focused.
     */
    public void setupCityInput() {
        cityInput = (AutoCompleteTextView) rootView.findViewById(R.id.two_dates_picker).findViewById(R.id.tlv_date_city);
        if (cities.size() == 1) {
            cityInput.setText(cities.keySet().toArray()[0].toString());
        } else {
            cityInput.setVisibility(!cities.isEmpty() && !ReserveTlvActivity.reservationPending ?
                    View.VISIBLE : View.GONE);
            ArrayAdapter adapter = new ArrayAdapter(activity,
                    android.R.layout.simple_list_item_1, new ArrayList(cities.keySet()));
            cityInput.setAdapter(adapter);
            cityInput.requestFocus();
            cityInput.setThreshold(0);
        }
    }

    /**
     * When more than one city arrives, an extra "all" entry mapping to an empty value is added
     * first. Its label follows the language direction. An entry with the same key in the map
     * overwrites it.
     */
    public void addCities(Map map) {
        if (map != null && map.size() > 1) {
            boolean ltr = LocaleUtil.isLtrLanguageWithDefault(activity, "he");
            cities.put(ltr ? "All" : "הכל", "");
        }
        if (map != null) {
            cities.putAll(map);
        }
    }

    /**
     * Every button is wired to this fragment's onClick. A null text is shown as empty, so
     * text-length checks treat it as unset.
     */
    public void initButton(Button button, final String text, boolean enabled) {
        button.setOnClickListener(this);
        button.setText(text == null ? "" : text);
        setViewEnabled(button, enabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Pickup time options start minFutureStartMillis after now and have no upper bound.
            // Return options run from pickup plus the minimum to pickup plus the maximum duration.
            // For example, a pickup at 10:00 with a 1 h minimum offers returns from 11:00.
            case R.id.tlv_date_choose_time_btn:
                setViewEnabled(nextButton, true);
                // Both rows use the same button ids, so the parent row's id tells which side was
                // tapped.
                this.isPickup = ((View) view.getParent()).getId() ==
                        R.id.tlv_date_item_pickup;
                if (this.isPickup) {
                    showTimePicker(SlotUtils.buildTimeOptions(slots, this.pickupDate, minFutureStartMillis + new Date().getTime(),
                            Long.MAX_VALUE, minDurationMillis, false), true);
                } else {
                    showTimePicker(SlotUtils.buildTimeOptions(slots, this.returnDate, pickupMillis + minDurationMillis, maxDurationMillis + pickupMillis, minDurationMillis, true), false);
                }
                break;
            case R.id.tlv_date_choose_date_btn:
                this.isPickup = ((View) view.getParent()).getId() ==
                        R.id.tlv_date_item_pickup;
                // The date options get the minimum duration for the pickup side, and the pickup
                // millis as the lower bound for the return side.
                showDatePicker(SlotUtils.buildDateOptions(slots, false, this.isPickup ? minDurationMillis : 0.0, this.isPickup ? 0L : pickupMillis), this.isPickup);
                break;
            case R.id.back:
                handleBack();
                break;
            case R.id.tlv_date_next_btn:
                onNextPressed();
                break;
        }
    }

    /**
     * Polls the app settings every second until a config exists, then derives the limits. Only
     * after that are the views and buttons built, so every handler relies on loadConfig having
     * completed.
     */
    public void loadConfig() {
        Config config = MyApp.appSettings.getConfig();
        if (config == null) {
            configRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            }, 1_000);
            return;
        }
        // Config values are hours multiplied by 3.6E06 ms. The defaults are 0 h lead time, 1 h
        // minimum and 9999 h maximum.
        minFutureStartMillis = (long) (Double.parseDouble(config.getSettingOrDefault("TLV_minFutureStart",
                "0")) * 3.6E06);
        maxFutureStartDays = Integer.parseInt(config.getSettingOrDefault("TLV_maxFutureStart", "999"));
        minDurationMillis = (long) (Double.parseDouble(config.getSettingOrDefault("TLV_minDuration",
                "1")) * 3.6E06);
        maxDurationMillis = (long) (Double.parseDouble(config.getSettingOrDefault("TLV_maxDuration",
                "9999")) * 3.6E06);
        // A single slot starting now is the fallback used only when there are no arguments.
        // Otherwise the serialized slot list from the arguments is used as is.
        List slots = new ArrayList(1);
        AvailableSlotsResponse.AvailableSlots slot = new AvailableSlotsResponse.AvailableSlots(DateUtil.formatNow("yyyy-MM-dd'T'HH:mm:ss'Z'"), "2029-10-10T00:00:00.000");
        slots.add(slot);
        this.slots = getArguments() == null ? slots :
                (List) getArguments().getSerializable(ReserveTlvActivity.availableSlotsBundleKey);

        // Order matters: setupCityInput assigns cityInput, which later handlers change.
        // showDefaultTitle reads the cities map filled before this runs.
        setupViews();
        initButtons(rootView);
        setupCityInput();
        showDefaultTitle();
    }

    /**
     * Sets up and embeds the date picker for one side. It bounds the choosable range, records the
     * selectable days, and installs a listener that updates the date string and millis for that
     * side.
     */
    public void showDatePicker(Calendar[] selectableDays, final boolean isPickup) {
        ReserveCarFragment.isFirstLoad = false;

        getDateParts();

        // Split the date shown on the return button (if set) or on the pickup button.
        String[] dateSplit = (!isPickup && returnDateButton.getText().length() != 0 ? returnDateButton : pickupDateButton).getText().toString().split("/");

        // If the button text is not a date then use today's date.
        if (dateSplit.length < 2)
            dateSplit = DateUtil.formatMillis(System.currentTimeMillis(), "dd/MM/yy").split("/");

        // For the return date, move one day ahead when the minimum duration ends on a later day than the pickup.
        if (!isPickup && pickupDate.equals(DateUtil.formatMillis(pickupMillis, "dd/MM/yy")) && !pickupDate.equals(DateUtil.formatMillis(pickupMillis + minDurationMillis, "dd/MM/yy"))) {
            // Only the day number is increased, with no month or year carried.
            dateSplit[0] = "" + (Integer.parseInt(dateSplit[0]) + 1);
        }

        // if the datePicker is not defined than set its date according to the split fields.
        if (datePicker == null)
            datePicker = DatePickerDialog.newInstance(null, 2000 + Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));

            // If the split date has a year part (formed like 27/04/15) set the date from it.
            // Otherwise keep the date currently selected in the datePicker.
        else if (dateSplit.length > 2)
            datePicker.initialize(null, 2000 + Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));
        else
            datePicker = DatePickerDialog.newInstance(null, datePicker.getSelectedDay().getYear(), datePicker.getSelectedDay().getMonth(), datePicker.getSelectedDay().getDay());

        datePicker.setSelectableDays(selectableDays);
        // The day format here matches the one used in onDateSet, so the lookup there finds exactly
        // these days.
        for (Calendar day : selectableDays)
            disabledDates.add(String.format(Locale.getDefault(), "%02d/%02d/%04d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)));

        int titleRes = isPickup ? R.string.reserve_tlv_date_pickup_date_title : R.string.reserve_tlv_date_return_date_title;
        ((TextView) rootView.findViewById(R.id.tlv_date_title)).setText(activity.getString(titleRes));
        rootView.findViewById(R.id.tlv_date_iv).setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) rootView.findViewById(R.id.tlv_date_iv);
        iv.setImageResource(isPickup ? R.drawable.ic_pickup_big : R.drawable.ic_return_big);

        // If it's return date then...
        if (!isPickup) {
            final Calendar minDate = Calendar.getInstance();
            String newDateFormat = DateUtil.formatMillis(pickupMillis + minDurationMillis, "dd/MM/yy");
            String[] pickupDateSplit = (pickupDate == null ? DateUtil.formatMillis(System.currentTimeMillis(), "dd/MM/yy") : newDateFormat).split("/");

            minDate.set(2000 + Integer.parseInt(pickupDateSplit[2]), Integer.parseInt(pickupDateSplit[1]) - 1, Integer.parseInt(pickupDateSplit[0]));

            // The earliest return date is the pickup plus the minimum duration.
            datePicker.setMinDate(minDate);

            // If the return date is not set while a pickup is, or the return date is before the pickup date...
            if ((!TextHelper.isNotBlank(returnDate) && pickupMillis > 0) || DateUtil.parseDate(returnDate, "dd/MM/yyHH:mm") < DateUtil.parseDate(pickupDate, "dd/MM/yyHH:mm")) {
                // Then set the return date to the pickup plus the minimum duration.
                returnDate = DateUtil.formatMillis(pickupMillis + minDurationMillis, "dd/MM/yy");
                // Parsed with a date-only pattern, so returnMillis points to midnight of that day.
                returnMillis = DateUtil.parseDate(returnDate, "dd/MM/yy");
            }
        }

        // For the pickup date, read it from its button and default the time to 00:00.
        else {
            // Re-reading the pickup from its button keeps pickupMillis in step with what is shown.
            // It uses 00:00 when no time has been picked yet.
            pickupDate = pickupDateButton.getText().toString();
            pickupMillis = DateUtil.parseDate(pickupDate + (pickupTimeButton.getText().length() > 0 ? pickupTimeButton.getText().toString() : "00:00"), "dd/MM/yyHH:mm");
            // The pickup cannot be earlier than today.
            datePicker.setMinDate(Calendar.getInstance());
        }

        // The latest date the user may select.
        Calendar maxDate = Calendar.getInstance();

        // If it's pickup date
        if (isPickup) {
            // The maximum date to select is the current date + the future days of rent
            maxDate.add(Calendar.DAY_OF_MONTH, maxFutureStartDays);
        } else {
            // Set the max date to the pickup date + the maximum duration time.
            maxDate = DateUtil.parseDateToCalendar(DateUtil.formatIsoFromMillis(pickupMillis + maxDurationMillis));

            // End of the available slot that contains the pickup.
            Calendar availableSlotsDate = SlotUtils.findAvailableCalendar(slots, DateUtil.formatIsoFromMillis(pickupMillis));

            // Do not allow going past the end of the available slot.
            if (!maxDate.before(availableSlotsDate)) maxDate = availableSlotsDate;

            // If the current return date lies after the maximum date, move it to the slot end.
            if (maxDate.getTime().before(new Date(returnMillis))) {
                // The return becomes the end of the slot and keeps its chosen time. For example,
                // with a pickup at 10:00 and a 48 h maximum, a return three days later is pulled
                // back to the earlier of those 48 h and the slot end.
                datePicker.initializeWithDate(null, availableSlotsDate);
                returnDate = String.format(Locale.getDefault(), "%02d/%02d/%02d", availableSlotsDate.get(Calendar.DAY_OF_MONTH), availableSlotsDate.get(Calendar.MONTH) + 1, availableSlotsDate.get(Calendar.YEAR) - 2000);
                returnMillis = DateUtil.parseDate(returnDate + returnTimeButton.getText(), "dd/MM/yyHH:mm");
            }
        }

        // For a pickup, this is today plus maxFutureStartDays. For a return, it is the earlier of
        // the pickup plus the maximum duration and the end of the slot holding the pickup.
        datePicker.setMaxDate(maxDate);

        // Only the container for the active side is shown, which matches the container the picker
        // is placed in below.
        rootView.findViewById(R.id.tlv_date_pickup_calendar_parent).setVisibility(isPickup ?
                View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tlv_date_return_calendar_parent).setVisibility(isPickup ?
                View.GONE : View.VISIBLE);
        ReserveCarFragment.isFirstLoad = false;
        // enable next button
        setViewEnabled(nextButton, true);
        // pop a previously shown date picker off the back stack
        activity.getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The same dialog instance is reused, so it is removed and the pending transactions are
        // run before it is placed again. Without this, the replace would meet a fragment that is
        // still attached.
        activity.getSupportFragmentManager().beginTransaction().remove(datePicker).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // place the date picker in the matching calendar container
        activity.getSupportFragmentManager().beginTransaction().
                replace(isPickup ? R.id.custom_calendar_container_pickup : R.id.custom_calendar_container_return, datePicker).
                commitNowAllowingStateLoss();
        datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                // A tapped day outside the recorded selectable days only shows a toast and changes
                // nothing.
                if (!ReserveTlvDateFragment.disabledDates.contains(String.format(Locale.getDefault(), "%02d/%02d/%04d", day, month + 1, year))) {
                    showToast(activity.getString(R.string.error_date_not_valid));
                    return;
                }

                if (isPickup) {
                    pickupDate = String.format(Locale.getDefault(), "%02d/%02d/%02d", day, month + 1, year - 2000);
                    // The time is still the one selected before.
                    pickupMillis = DateUtil.parseDate(pickupDate + pickupTimeButton.getText(), "dd/MM/yyHH:mm");
                    // If exceeds the maximum allowed hiring time, then erase the return date.
                    if ((pickupMillis + maxDurationMillis) < returnMillis) {
                        returnDateButton.setText("");
                        returnMillis = 0;
                    }
                } else {
                    returnDate = String.format(Locale.getDefault(), "%02d/%02d/%02d", day, month + 1, year - 2000);
                    // The time is still the one selected before.
                    returnMillis = DateUtil.parseDate(returnDate + returnTimeButton.getText(), "dd/MM/yyHH:mm");
                }
            }
        });
        datePicker.attachTo(activity);
    }

    /**
     * Resets the header and icon to the default step. The location part of the title is removed
     * when no city can be chosen, which mirrors the cases where the city input is hidden.
     */
    public void showDefaultTitle() {
        String title = activity.getString(R.string.reserve_tlv_date_title);
        String shownTitle = cities.isEmpty() || ReserveTlvActivity.reservationPending
                ? title.replace("מיקום, ", "").replace("location, ", "") : title;
        ((TextView) rootView.findViewById(R.id.tlv_date_title)).setText(shownTitle);
        ((ImageView) rootView.findViewById(R.id.tlv_date_iv)).setImageResource(R.drawable.ic_share_station_sole_car);
    }

    // Get the parts of the selected dates when selecting dates in the datepicker.
    public String[] getDateParts() {
        // The earliest return date: the pickup plus the minimum duration
        String newDateFormat = DateUtil.formatMillis(pickupMillis + minDurationMillis, "dd/MM/yy");

        // When the minimum duration still ends on the pickup day, the pickup parts are returned
        // and the return is left alone. For example, a 10:00 pickup with a 3 h minimum ends at
        // 13:00 the same day.
        if (pickupDate != null && pickupDate.equals(newDateFormat)) {
            return pickupDate.split("/");
        }
        // If the return date equals that date then reset it and its time button.
        if (newDateFormat.equals(returnDate)) {
            // A 22:00 pickup with a 3 h minimum ends on the next day. A return already set to that
            // day is cleared here so a time too early on it cannot remain.
            returnDateButton.setText("");
            returnTimeButton.setText("");
            // disable return time button so the user cannot use it to pick a time.
            setViewEnabled(returnTimeButton, false);
        }
        // The shown callers ignore this result. They call the method only for the return-clearing
        // side effect above.
        return pickupDate != null && pickupDate.contains("/") ? newDateFormat.split("/") : null;
    }

    /**
     * Compares the pickup plus the minimum duration with the return, both as dd/MM/yyHH:mm. On
     * failure it clears both return buttons and returns false.
     */
    public boolean validateRange(String pickupDate, String returnDate) {
        // A length of 8 means a date with no time. The pickup then counts from 00:00 and the
        // return until 23:59, the most lenient reading of a bare day.
        if (pickupDate.length() == 8) pickupDate = pickupDate.concat("00:00");
        if (returnDate.length() == 8) returnDate = returnDate.concat("23:59");
        // For example, a pickup at 10:00 with a 1 h minimum and a return at 10:30 the same day
        // gives 11:00 > 10:30, so the return is cleared.
        if ((DateUtil.parseDate(pickupDate, "dd/MM/yyHH:mm") + minDurationMillis) > DateUtil.parseDate(returnDate, "dd/MM/yyHH:mm")) {
            returnDateButton.setText("");
            returnTimeButton.setText("");
            return false;
        }
        return true;
    }
}
