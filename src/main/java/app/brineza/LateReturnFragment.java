/*
 * Lets a driver who will be late pick a new return date and time and submit it. The date comes
 * from a hidden CalendarView opened by tapping dateText, and the time from a hidden half-hour
 * NumberPicker opened by tapping hourText; opening one closes the other, and a touch above or
 * below an open one closes it. onViewCreated must run setupTimePicker before the calendar
 * handlers, because they read timeSlots and currentSlotIndex. Next combines selectedDate with
 * selectedTime and passes the text to LateReturnPresenter, while showScreen and closeScreen
 * dismiss the progress it shows.
 */
package app.brineza;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.detail.LateReturnPresenter;
import app.pricelist.BaseFragment;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;
import app.util2.TextHelper;

import com.google.android.material.snackbar.Snackbar;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LateReturnFragment extends BaseFragment {

    public CalendarView calendarView;
    public TextView hourText;
    public TextView dateText;
    public NumberPicker timePicker;
    public View timePickerContainer;
    /**
     * Day chosen in the calendar. It starts as the current time, so Next can submit a time for
     * today without opening the calendar. Only its date part counts, because formatSelectedTime
     * overwrites the hour and minute.
     */
    public Calendar selectedDate;
    public boolean isHebrew = false;
    /**
     * HH:mm text that formatSelectedTime splits on the colon. It starts as the rounded-up current
     * time, then follows the picker.
     */
    public String selectedTime;
    /**
     * Built once in setupTimePicker with 48 entries: index 2h holds h:00 and index 2h+1 holds
     * h:30, so index 19 is 09:30.
     */
    public String[] timeSlots;
    /**
     * Index into timeSlots of the first slot still ahead today, set once by initDefaultTime. A
     * value of 48 means no slot is left today.
     */
    public int currentSlotIndex;
    public OnBackPressedCallback backCallback;
    /**
     * Notified by closeScreen. It stays null when the no-argument constructor is used, and then
     * closeScreen only removes the fragment.
     */
    public LateReturnListener listener;
    public TextView dateTitle;

    public LateReturnFragment() {
    }

    public LateReturnFragment(LateReturnListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created before the view exists; the Next click later casts it back to
        // LateReturnPresenter.
        presenter = new LateReturnPresenter(this);
        return inflater.inflate(R.layout.layout_late_customer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackPressHandler(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize UI components
        isHebrew = isHebrewLocale();
        setupBottomLayer(view);
        dateText = view.findViewById(R.id.dateText);
        calendarView = view.findViewById(R.id.calendarView);
        timePicker = view.findViewById(R.id.timePicker);
        timePickerContainer = view.findViewById(R.id.timePickerContainer);
        hourText = view.findViewById(R.id.hourText);
        dateTitle = view.findViewById(R.id.dateTitle);

        // Set up view properties and listeners
        setupTimePicker(view);
        // Must follow setupTimePicker, because onDateSelected reads the timeSlots and
        // currentSlotIndex that it fills.
        setupCalendar();
        setupClickListeners(view);
        onLayoutReady();

        // Back hides the late-return container, shows the main fragment container again and
        // removes this fragment.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                activity.findViewById(R.id.late_customer_container).setVisibility(View.GONE);
                activity.findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                activity.getSupportFragmentManager().beginTransaction().remove(LateReturnFragment.this).commitAllowingStateLoss();
            }
        };

        // Registered against the view lifecycle owner, so the callback is dropped when this view
        // is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        AnalyticsEvents.logCustomerEvent(activity, "late_screen", activity.user.getCrmGuid());

    }

    public void setupBottomLayer(View v) {
        v.findViewById(R.id.bottomLayer);
        Button nextBtn = v.findViewById(R.id.bottomLayerNextBtn_text);
        TextView titleBlack = v.findViewById(R.id.bottomLayer_titleBlack_tv);
        TextView titleWhite = v.findViewById(R.id.bottomLayer_titleWhite_tv);
        ConstraintLayout.LayoutParams btnLp = (ConstraintLayout.LayoutParams) nextBtn.getLayoutParams();
        nextBtn.setText(getString(R.string.late_customer_bottom_button_text));
        // Next starts disabled and is enabled only once a time is picked or confirmed.
        setViewEnabled(nextBtn, false);

        TextView tv = titleBlack;
        tv.setText(activity.getString(R.string.late_customer_bottom_white_text));

        tv = titleWhite;
        tv.setText(activity.getString(R.string.late_customer_bottom_black_text));

        TextView greeting = v.findViewById(R.id.greeting);
        String name = activity.user.getFirstName();

        greeting.setText(getString(R.string.late_customer_hi) + " " + name);
    }

    public void onLayoutReady() {
    }

    /**
     * Sets up click listeners for all interactive views
     */
    public void setupClickListeners(View v) {
        v.findViewById(R.id.Button_CallRep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("call customer service");
                AppUtil.callCustomerService(activity);
                DriverSetting sett = DriverSetting.loadInstance(activity);
                Cars car = sett.getCar();

                // The type label is "tlv" when the car's station is not type one or three, and
                // "share-hour" otherwise.
                AnalyticsEvents.logIssueReport(activity, car.getParkingStationName(), !car.isParkingStationTypeOneOrThree() && !car.isParkingStationTypeOneOrThree() ? "tlv" : "share-hour", "\u05dc\u05e7\u05d5\u05d7 \u05de\u05d0\u05d7\u05e8", MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
            }
        });

        // The hour field stays disabled until onDateSelected enables it, so a time can be chosen
        // only after a date.
        setViewEnabled(hourText, false);
        // Set click listeners for hourText
        hourText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hour toggles the time picker, and opening it also hides the
                // calendar, so at most one picker shows.
                if (timePicker.getVisibility() == View.VISIBLE) {
                    setViewVisibleClickable(timePicker, false);
                    setViewVisibleClickable(timePickerContainer, false);
                } else {
                    setViewVisibleClickable(timePicker, true);
                    setViewVisibleClickable(timePickerContainer, true);
                    setViewVisibleClickable(calendarView, false);
                }
            }
        });

        // Set click listeners for dateText
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date toggles the calendar, and opening it also hides the time
                // picker.
                if (calendarView.getVisibility() == View.VISIBLE) {
                    setViewVisibleClickable(calendarView, false);
                } else {
                    setViewVisibleClickable(timePicker, false);
                    setViewVisibleClickable(timePickerContainer, false);
                    setViewVisibleClickable(calendarView, true);
                }
            }
        });

        // Next button submits the selected date and time
        Button nextBtn = v.findViewById(R.id.bottomLayer).findViewById(R.id.bottomLayerNextBtn_text);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("bottomLayerNextBtn_text clicked");
                AnalyticsEvents.logLateUpdate(activity, activity.user.getCrmGuid());
                // formatSelectedTime returns null when the date or time cannot be combined, and
                // then no progress is shown and nothing is sent.
                String fixedDate = formatSelectedTime();
                if (TextHelper.isNotBlank(fixedDate)) {
                    showProgress(activity);
                    ((LateReturnPresenter) presenter).updateLateReturn(activity.user.getAuthToken(), fixedDate);
                }
            }
        });

        // Dismiss pickers when clicking outside
        v.findViewById(R.id.topContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press starts the outside-touch check; move and release events pass
                // through untouched.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Check if touch is outside the calendarView
                    boolean consumed = false;
                    if (calendarView.getVisibility() == View.VISIBLE) {
                        int[] location = new int[2];
                        calendarView.getLocationOnScreen(location);
                        // Only the vertical span is tested: a press above or below the calendar
                        // hides it, while a press beside it at the same height does not.
                        if (event.getRawY() < location[1] || event.getRawY() > location[1] +
                                calendarView.getHeight()) {
                            setViewVisibleClickable(calendarView, false);
                            consumed = true;
                        }
                    }

                    // Check if touch is outside the numberPicker
                    if (timePicker.getVisibility() == View.VISIBLE) {
                        int[] location = new int[2];
                        timePicker.getLocationOnScreen(location);
                        if (event.getRawY() < location[1] || event.getRawY() > location[1] +
                                timePicker.getHeight()) {
                            setViewVisibleClickable(timePicker, false);
                            setViewVisibleClickable(timePickerContainer, false);
                            consumed = true;
                        }
                    }
                    // True consumes the press that closed a picker, so topContainer does not
                    // handle it further.
                    return consumed;
                }
                return false;
            }
        });
    }

    /**
     * Configures the time picker
     */
    public void setupTimePicker(View v) {
        NumberPicker timePicker = v.findViewById(R.id.timePicker);

        // Set up initial time slots (every 30 minutes, 24 hours)
        timeSlots = new String[48];
        for (int h = 0; h < 24; h++) {
            // Hours are zero-padded, so hour 9 gives 09:00 and 09:30, which formatSelectedTime can
            // split back into numbers.
            timeSlots[h * 2] = String.format(java.util.Locale.getDefault(), "%02d:00", h);
            timeSlots[h * 2 + 1] = String.format(java.util.Locale.getDefault(), "%02d:30", h);
        }

        // Must follow the loop, because initDefaultTime compares currentSlotIndex with
        // timeSlots.length.
        initDefaultTime();

        selectedDate = Calendar.getInstance();

        // Configure picker appearance
        timePicker.setWrapSelectorWheel(true);
        timePicker.setSelectedTextColor(getResources().getColor(R.color.app_orange));
        timePicker.setDividerColor(getResources().getColor(android.R.color.transparent));
        // Seven rows of the wheel are shown at once.
        timePicker.setWheelItemCount(7);

        // Handle time selection
        timePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onTimeSelected(v, picker, oldVal, newVal));

        // A tap on the open wheel confirms the current time through onTimePickerClick.
        timePicker.setOnClickListener((view) -> onTimePickerClick(v, view));

        // Initially hide the picker
        setViewVisibleClickable(this.timePicker, false);
        setViewVisibleClickable(timePickerContainer, false);
    }

    /**
     * GONE removes the view from layout and from clicks. Elevation 2 lifts a shown picker above
     * its neighbours, and 0 drops a hidden one.
     */
    public void setViewVisibleClickable(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setClickable(visible);
        view.setElevation(visible ? 2.0f : 0.0f);
    }

    /**
     * Sets up the calendar view
     */
    public void setupCalendar() {
        // The minimum is the current moment, so earlier days cannot be tapped; onDateSelected
        // still checks the date.
        calendarView.setMinDate(System.currentTimeMillis());

        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> onDateSelected(view, year, month, dayOfMonth));

        // Initially hide the calendar
        setViewVisibleClickable(calendarView, false);
    }

    public void onTimePickerClick(View v, View view) {
        if (timePicker.getVisibility() == View.VISIBLE) {
            // Writes the current selectedTime into the label, closes the picker and enables Next,
            // even if the wheel was never scrolled.
            hourText.setText(selectedTime);
            setViewVisibleClickable(timePicker, false);
            setViewVisibleClickable(timePickerContainer, false);

            // Find the 'Next' button
            TextView nextTextView = v.findViewById(R.id.bottomLayer)
                    .findViewById(R.id.bottomLayerNextBtn_text);

            // Enable the 'Next' button
            setViewEnabled(nextTextView, true);
        }
    }

    public void onTimeSelected(View v, NumberPicker picker, int oldVal, int newVal) {
        // Get the selected time from the displayed values
        String[] displayedValues = picker.getDisplayedValues();
        // Picker values run from 1 to the list length, so value n maps to displayedValues[n - 1].
        // With today's list starting at 10:00, value 1 is 10:00.
        if (displayedValues != null && newVal <= displayedValues.length) {
            selectedTime = displayedValues[newVal - 1];
            hourText.setText(selectedTime);

            // Find the 'Next' button
            TextView nextTextView = v.findViewById(R.id.bottomLayer)
                    .findViewById(R.id.bottomLayerNextBtn_text);

            // Enable the 'Next' button
            setViewEnabled(nextTextView, true);
        }
    }

    /**
     * Handles date selection from calendar
     */
    public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
        // newDate keeps the current time of day and changes only the date. isNotPastDate compares
        // it against today's midnight, so today still passes.
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, month, dayOfMonth);

        // A day is rejected if it is before today, or if it is today and currentSlotIndex is 48,
        // meaning the current time was past 23:30 at setup.
        if (!isNotPastDate(newDate.getTimeInMillis())
                || (isToday(newDate) && currentSlotIndex >= timeSlots.length)) {
            showInvalidDateMessage();
            return;
        }

        selectedDate = newDate;
        updateDateLabels(newDate);

        // update the picker with available time options
        updateTimeRange(timePicker, newDate);
        // For today the wheel jumps to the first future slot, and Next is disabled again until
        // that time is confirmed.
        if (isToday(newDate)) {
            timePicker.setValue(1);
            selectedTime = timePicker.getDisplayedValues()[0];
            setViewEnabled(requireView().findViewById(R.id.bottomLayer)
                    .findViewById(R.id.bottomLayerNextBtn_text), false);
        }

        calendarView.setVisibility(View.GONE);

        // Update ui to allow picker to be visible
        setViewEnabled(hourText, true);
    }

    /**
     * Updates date display according to current locale
     */
    public void updateDateLabels(Calendar date) {
        // Both formats use the Hebrew locale when isHebrew is set. EE adds the short weekday name
        // to the title.
        SimpleDateFormat sdf = !isHebrew ?
                new SimpleDateFormat("dd/MM/yy", Locale.getDefault()) : new SimpleDateFormat("dd/MM/yy", new Locale("he"));

        dateText.setText(sdf.format(date.getTime()));

        SimpleDateFormat sdf2 = !isHebrew ?
                new SimpleDateFormat("EE dd/MM/yy", Locale.getDefault()) : new SimpleDateFormat("EE dd/MM/yy", new Locale("he"));

        dateTitle.setText(sdf2.format(date.getTime()));
    }

    /**
     * Updates time picker range based on selected date
     */
    public void updateTimeRange(NumberPicker picker, Calendar selectedDate) {
        // Example: a currentSlotIndex of 20 leaves 28 slots, from 10:00 to 23:30, so the maximum
        // becomes 28. Any other day gets all 48.
        int startIndex = isToday(selectedDate) ? currentSlotIndex : 0;

        // Create new array of available time slots
        String[] updatedSlots = new String[timeSlots.length - startIndex];
        System.arraycopy(timeSlots, startIndex, updatedSlots, 0, updatedSlots.length);

        // Clear existing displayed values first
        picker.setDisplayedValues(null);

        // Set proper minimum value (always 1 for NumberPicker)
        picker.setMinValue(1);

        // Set maximum value based on available slots
        picker.setMaxValue(updatedSlots.length);

        // Set new displayed values
        picker.setDisplayedValues(updatedSlots);
    }

    /**
     * Initializes default time based on current time
     */
    public void initDefaultTime() {
        // This rounds up to the next half hour: 09:10 becomes 09:30 (slot 19), and 09:30 or 09:45
        // becomes 10:00 (slot 20). At 23:40 the index comes out as 48, leaving no slot today.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Round up to nearest half hour
        if (minute < 30) {
            minute = 30;
        } else {
            minute = 0;
            hour++;
        }

        // Calculate slot index
        currentSlotIndex = hour * 2 + (minute == 30 ? 1 : 0);

        // If past 11:30 PM, no slot is left today and the default time is midnight
        if (currentSlotIndex >= timeSlots.length) {
            // minute is already 0 in this branch, so selectedTime becomes 00:00.
            hour = 0;
        }

        // Set selected time
        selectedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * Formats the selected date and time for submission
     */
    public String formatSelectedTime() {
        try {
            // Works on a copy so that selectedDate itself keeps its own time fields.
            Calendar finalDateTime = Calendar.getInstance();
            finalDateTime.setTime(selectedDate.getTime());

            // Any failure here, such as a null selectedTime or text without a colon, goes to the
            // catch and returns null.
            String[] timeParts = selectedTime.split(":");
            finalDateTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
            finalDateTime.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
            finalDateTime.set(Calendar.SECOND, 0);
            finalDateTime.set(Calendar.MILLISECOND, 0);

            // Example: selectedTime "14:30" on the chosen day gives that day as dd-MM-yyyy
            // followed by "14:30". Seconds and milliseconds are zeroed above.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            return outputFormat.format(finalDateTime.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows appropriate message when invalid date is selected
     */
    public void showInvalidDateMessage() {
        Snackbar.make(requireView(), "Please select a valid date", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Checks if the given date is today
     */
    public boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        // Compares year, month and day fields rather than milliseconds, so any time on the same
        // calendar day counts as today.
        return date.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks if the given timestamp is not in the past
     */
    public boolean isNotPastDate(Long timeInMillis) {
        Calendar checkDate = Calendar.getInstance();
        checkDate.setTimeInMillis(timeInMillis);

        Calendar today = Calendar.getInstance();
        // Midnight today is the cutoff, so every moment of today counts as not past.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return !checkDate.before(today);
    }

    /**
     * Checks if the device locale is Hebrew
     */
    public boolean isHebrewLocale() {
        // Reads the display name of the system's first locale and matches it against the exact
        // spellings listed.
        String language = Resources.getSystem().getConfiguration().getLocales().get(0).getDisplayLanguage();
        return language.equals("Hebrew") || language.equals("HEBREW") || language.equals("HE")
                || language.equals("he") || language.equals("He");
    }

    public void showScreen(String receipt) {
        // Dismisses the progress shown by the Next click, then shows the given text in an error
        // dialog with no extra handlers.
        dismissProgressDialog();
        showErrorDialog(receipt, null, null);
    }

    public void closeScreen() {
        dismissProgressDialog();
        // Removal allows state loss, so it also runs after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this) // Remove the fragment
                .commitAllowingStateLoss();
        if (listener != null) {
            listener.onLateScreenDone();
        }
    }

    /**
     * Implemented by whoever created this fragment, to learn that the late-return screen has been
     * closed through closeScreen.
     */
    public interface LateReturnListener {
        void onLateScreenDone();
    }
}
