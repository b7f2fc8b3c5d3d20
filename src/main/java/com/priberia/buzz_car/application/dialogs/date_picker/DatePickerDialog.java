/*
 * Non-cancelable dialog of number pickers for year, month and day (or year alone), whose year
 * range the constructor derives from the date group. onCreate picks the layout and runs
 * setupDialog, which styles the views, sets the title, builds the pickers and wires the buttons;
 * on show it reveals a view group with a short animation. One shared listener writes picker
 * changes into the year, month and day fields, while clampValues and updateMaxValues keep those
 * fields and the pickers' limits in step. OK hands the fields to the callback as strings. For
 * ACCIDENT_TIME the day and month pickers become hour and minute, and the year picker is hidden.
 */
package com.priberia.buzz_car.application.dialogs.date_picker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.priberia.buzz_car.prod.R;

import app.dialog.BaseDialog;

import app.util2.TextHelper;

import listeners.DatePickerListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePickerDialog extends BaseDialog {

    /**
     * Current selection; setupPickers treats 0 as unset, and in ACCIDENT_TIME mode day holds the
     * hour and month the minute.
     */
    public int year, month, day;
    /**
     * Year picker bounds, read only when setupPickers builds the year picker.
     */
    public int minYear, maxYear;
    public boolean yearOnly;
    /**
     * When true, each year or month change lowers the month and day limits so no date after today
     * can be picked.
     */
    public boolean autoUpdate;
    public String initialValue;
    public DateGroup dateGroup;
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;
    public DatePickerListener callback;
    public NumberPicker.OnValueChangeListener valueChangeListener;

    public DatePickerDialog(Context context, DateGroup dateGroup, String initialValue, boolean yearOnly, DatePickerListener callback) {
        super(context);
        this.callback = callback;
        this.dateGroup = dateGroup;
        this.yearOnly = yearOnly;
        this.initialValue = initialValue;
        // Expiration dates run from the current year Y to Y+90.
        if (dateGroup == DateGroup.EXPIRATION_DATE) {
            minYear = Calendar.getInstance().get(Calendar.YEAR);
            maxYear = minYear + 90;

        } else if (dateGroup == DateGroup.DATE_OF_BIRTH) {
            // Birth years run from Y-107 to Y-17, i.e. ages 17 to 107.
            minYear = Calendar.getInstance().get(Calendar.YEAR) - 107;
            maxYear = Calendar.getInstance().get(Calendar.YEAR) - 17;
        } else {
            // Other groups end last year and start 17 years after initialValue read as a year,
            // e.g. "1990" gives 2007; a null or non-numeric value throws and falls back to 1950.
            maxYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
            try {
                minYear = Integer.parseInt(initialValue) + 17;
            } catch (Exception e) {
                minYear = 1950;
            }
        }
    }

    // OK reports the chosen date to the callback; cancel only closes the dialog
    private void setupButtons() {
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Month and day are padded to two digits (3 becomes "03") and the year is not; in
                // time mode the minute goes in the month slot and the hour in the day slot.
                dismiss();
                if (callback != null) {
                    callback.onDateSelected("" + year, String.format(Locale.getDefault(), "%02d", month), String.format(Locale.getDefault(), "%02d", day));
                }
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Writes to yearPicker directly, so it needs the pickers already built by onCreate; only the
     * lower bound changes.
     */
    public DatePickerDialog setYearRange(int year, int minYear) {
        this.year = year;
        this.minYear = minYear;
        this.yearPicker.setMinValue(minYear);
        if (isShowing()) {
            clampValues();
        }
        return this;
    }

    /**
     * Before the first show, these values wait for setupPickers, which keeps nonzero ones and
     * clamps them to the picker ranges.
     */
    public DatePickerDialog setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (isShowing()) {
            clampValues();
        }
        return this;
    }

    /**
     * False is ignored, so auto update cannot be switched off; true needs the month and day
     * pickers already built.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        if (autoUpdate) {
            this.autoUpdate = true;
            updateMaxValues(Calendar.getInstance(), true);
        }
    }

    public void limitHoursToNow() {
        Calendar calendar = Calendar.getInstance();
        // In time mode the day picker holds hours, so this stops the hour at the current one.
        dayPicker.setMaxValue(calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Only stores the bounds; they take effect only if set before setupPickers builds the year
     * picker.
     */
    public void setYearBounds(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public NumberPicker setupPicker(NumberPicker picker, int minValue, int maxValue, NumberPicker.OnValueChangeListener valueChangeListener) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setOnValueChangedListener(valueChangeListener);
        return picker;
    }


    /**
     * A field within its picker's range is pushed to the picker; an out-of-range field takes the
     * picker's current value instead.
     */
    public void clampValues() {
        if (year >= yearPicker.getMinValue() && year <= yearPicker.getMaxValue()) {
            yearPicker.setValue(year);
        } else {
            year = yearPicker.getValue();
        }
        if (!yearOnly) {
            if (month >= monthPicker.getMinValue() && month <= monthPicker.getMaxValue()) {
                monthPicker.setValue(month);
            } else {
                month = monthPicker.getValue();
            }
            if (day >= dayPicker.getMinValue() && day <= dayPicker.getMaxValue()) {
                dayPicker.setValue(day);
            } else {
                day = dayPicker.getValue();
            }
            // Calendar months are zero-based, hence month - 1; the day limit then becomes the real
            // month length, e.g. 28 for a non-leap February.
            Calendar mycal = new GregorianCalendar(year, month - 1, day);
            int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH); //get max days
            dayPicker.setMaxValue(daysInMonth);
        }
    }

    @Override
    public void setupDialog() {
        // Order matters: the views must exist before the pickers are built, and the buttons read
        // the fields the pickers fill.
        super.setupDialog();
        initViews();
        setupTitle();
        setupPickers();
        setupButtons();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                animateLayout();
                if (dateGroup == DateGroup.ACCIDENT_TIME) {
                    yearPicker.setVisibility(View.GONE);
                    findViewById(R.id.yearLabelTxtVw).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initViews() {
        TextHelper.applyFbRegularFontToTree(getContext(), findViewById(android.R.id.content));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentViewId = yearOnly ? R.layout.dialog_date_picker_year : R.layout.dialog_date_picker;
        setContentView(contentViewId);
        // Back presses and outside taps cannot dismiss it; only the OK and cancel buttons close
        // it.
        setCancelable(false);
        setupDialog();
    }

    /**
     * Animates the layout after setting the elements visibility to VISIBLE.
     */
    public void animateLayout() {
        ConstraintLayout root = findViewById(R.id.datePickerLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);
        //Make the desired changes to the ConstraintSet
        constraintSet.setVisibility(R.id.viewsGroup, ConstraintSet.VISIBLE);
        Transition transition = new AutoTransition().setDuration(250);
        // The delayed transition must start before applyTo so that the visibility change animates
        // over 250 ms.
        TransitionManager.beginDelayedTransition(root, transition);
        constraintSet.applyTo(root);
    }


    /**
     * Stops selection past the moment c: the current year allows months up to c's month (MONTH is
     * zero-based, hence + 1), and earlier years allow 12. Then it recurses with modifiedYear false
     * to fix the day limit. If today is the 10th of month 5, picking the current year and month 5
     * caps days at 10; any other month allows 31, not the month length.
     */
    public void updateMaxValues(Calendar c, boolean modifiedYear) {
        if (modifiedYear) {
            if (year >= c.get(Calendar.YEAR)) {
                monthPicker.setMaxValue(c.get(Calendar.MONTH) + 1);
            } else {
                monthPicker.setMaxValue(12);
            }
            // Lowering the limit can move the picker's value, so the field is read back.
            month = monthPicker.getValue();
            updateMaxValues(c, false);
        } else if (year >= c.get(Calendar.YEAR) && month >= c.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(c.get(Calendar.DAY_OF_MONTH));
            day = dayPicker.getValue();
        } else {
            dayPicker.setMaxValue(31);
        }

    }

    public void setupPickers() {
        valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (picker.getId()) {
                    case R.id.yearPicker:
                        year = newVal;
                        // A year change can move both month and day limits; a month change affects
                        // only the day limit, and a day change affects nothing.
                        if (autoUpdate) {
                            Calendar maxDate = Calendar.getInstance();
                            updateMaxValues(maxDate, true);
                        }
                        break;
                    case R.id.monthPicker:
                        month = newVal;
                        if (autoUpdate) {
                            Calendar maxDate = Calendar.getInstance();
                            updateMaxValues(maxDate, false);
                        }
                        break;
                    case R.id.dayPicker:
                        day = newVal;
                        break;
                }
            }
        };
        yearPicker = setupPicker(findViewById(R.id.yearPicker), minYear, maxYear, valueChangeListener);
        // Birth and accident dates start at the latest year; other groups start at the earliest.
        if (dateGroup == DateGroup.DATE_OF_BIRTH || dateGroup == DateGroup.ACCIDENT_DATE) {
            yearPicker.setValue(maxYear);
        } else {
            yearPicker.setValue(minYear);
        }
        // A year set earlier through setDate is kept; otherwise the field takes the picker's
        // starting value.
        if (year == 0) {
            year = yearPicker.getValue();
        }

        if (!yearOnly) {
            monthPicker = setupPicker(findViewById(R.id.monthPicker), 1, 12, valueChangeListener);
            if (month == 0) {
                month = monthPicker.getValue();
            }

            dayPicker = setupPicker(findViewById(R.id.dayPicker), 1, 31, valueChangeListener);
            if (day == 0) {
                day = dayPicker.getValue();
            }
        }

        if (dateGroup == DateGroup.ACCIDENT_TIME) {
            setupTimePickers(valueChangeListener);
        } else {
            // Time mode skips clampValues, which would treat hour and minute as month and day.
            clampValues();
        }
    }

    public void setupTimePickers(NumberPicker.OnValueChangeListener valueChangeListener) {
        // Hours run 0 to 23 and minutes 0 to 59; both start at the current time, replacing any
        // earlier day and month values.
        dayPicker = setupPicker(findViewById(R.id.dayPicker), 0, 23, valueChangeListener);
        if (day == 0) {
            day = dayPicker.getValue();
        }
        dayPicker.setValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        day = dayPicker.getValue();

        monthPicker = setupPicker(findViewById(R.id.monthPicker), 0, 59, valueChangeListener);
        if (month == 0) {
            month = monthPicker.getValue();
        }
        monthPicker.setValue(Calendar.getInstance().get(Calendar.MINUTE));
        month = monthPicker.getValue();
        TextView dayLabelTxtVw = findViewById(R.id.dayLabelTxtVw);
        dayLabelTxtVw.setText(getContext().getString(R.string.date_picker_hour_time));
        TextView monthLabelTxtVw = findViewById(R.id.monthLabelTxtVw);
        monthLabelTxtVw.setText(getContext().getString(R.string.date_picker_minute_time));
        // Minutes show two digits, e.g. 5 as "05".
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.getDefault(), "%02d", i);
            }
        });
    }

    public void setupTitle() {
        String title;
        Resources resources = getContext().getResources();
        switch (dateGroup) {
            case DATE_OF_BIRTH:
                title = resources.getString(R.string.date_picker_title_date_of_birth);
                break;
            case EXPIRATION_DATE:
                title = resources.getString(R.string.date_picker_title_expiration_date);
                break;
            case ISSUE_DATE:
                title = resources.getString(R.string.date_picker_title_issue_date);
                break;
            case ACCIDENT_TIME:
                title = resources.getString(R.string.date_picker_title_time);
                break;
            // ACCIDENT_DATE falls to this generic title.
            default:
                title = resources.getString(R.string.date_picker_title);
        }
        ((TextView) findViewById(R.id.titleTxtVw)).setText(title);
    }

    /**
     * Decides the year range, the starting year, the title and whether the dialog picks a time.
     */
    public enum DateGroup {
        DATE_OF_BIRTH,
        EXPIRATION_DATE,
        ISSUE_DATE,
        ACCIDENT_DATE,
        ACCIDENT_TIME
    }
}
