/*
 * Shows a non-cancelable dialog with a year picker and a month picker, and reports the chosen pair
 * to a DateSelectedListener when OK is pressed. Years run from the current year to ninety years
 * later, and months run from 1 to 12. onCreate inflates the layout and calls setupDialog, which
 * wires the pickers and buttons and, once the dialog is shown, animates a hidden view group into
 * view. selectedYear and selectedMonth are shared by the picker change listener, withSelection and
 * the OK handler. withSelection may run before or after the pickers exist, and
 * syncPickersWithValues reconciles the two.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.NumberPicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.dialog.BaseDialog;

import app.util2.TextHelper;

import com.priberia.buzz_car.prod.R;

import java.util.Calendar;

public class DatePickerDialog2 extends BaseDialog {

    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public DateSelectedListener listener;
    public int selectedYear, selectedMonth;
    public int maxYear, minYear;

    public DatePickerDialog2(Context context, DateSelectedListener listener) {
        super(context);
        this.listener = listener;

        // The range is fixed at construction: for a current year Y the picker offers Y through
        // Y+90, so syncPickersWithValues discards any earlier year passed to withSelection.
        minYear = Calendar.getInstance().get(Calendar.YEAR);
        maxYear = minYear + 90;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker_credit_card);
        // Back presses and outside touches do not close the dialog, so only the OK and Cancel
        // buttons dismiss it.
        setCancelable(false);

        setupDialog();
    }

    private void applyDatePickerConstraints() {
        ConstraintLayout layout = findViewById(R.id.datePickerLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        // 0 is View.VISIBLE, and the group is revealed through the constraint set so that the
        // delayed transition animates it over 250 ms.
        constraintSet.setVisibility(R.id.viewsGroup, 0);

        AutoTransition transition = new AutoTransition();
        transition.setDuration(250);

        TransitionManager.beginDelayedTransition(layout, transition);
        constraintSet.applyTo(layout);
    }

    @Override
    public void setupDialog() {
        super.setupDialog();

        initViews();
        setupPickers();
        setupButtons();

        // The reveal waits until the dialog is shown and runs again on each later show.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                applyDatePickerConstraints();
            }
        });
    }

    @Override
    public void initViews() {
        TextHelper.applyFbRegularFontToTree(getContext(), findViewById(android.R.id.content));
    }


    private void setupButtons() {
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the stored fields, which the change listener keeps in step
                // with the pickers. The month is 1-based, from 1 to 12.
                dismiss();
                if (listener != null) {
                    listener.onDateSet(selectedYear, selectedMonth);
                }
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupPickers() {
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // One listener serves both pickers and routes by view id, so a picker with any
                // other id changes nothing.
                int id = picker.getId();
                if (id == R.id.yearPicker) {
                    selectedYear = newVal;
                } else if (id == R.id.monthPicker) {
                    selectedMonth = newVal;
                }
            }
        };

        yearPicker = findViewById(R.id.yearPicker);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(minYear);
        // Zero means no selection has been supplied yet. A value stored earlier by withSelection
        // is kept here and range-checked in syncPickersWithValues.
        if (selectedYear == 0) {
            selectedYear = yearPicker.getValue();
        }
        yearPicker.setOnValueChangedListener(valueChangeListener);

        monthPicker = findViewById(R.id.monthPicker);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        if (selectedMonth == 0) {
            selectedMonth = monthPicker.getValue();
        }
        monthPicker.setOnValueChangedListener(valueChangeListener);

        // Apply a selection that was set before the pickers existed
        syncPickersWithValues();
    }

    /**
     * A stored value wins when it is in range; otherwise the field takes the picker's current
     * value. For example, withSelection(Y-1, 13) leaves both pickers as they are and resets the
     * fields to Y and the month picker's current value.
     */
    private void syncPickersWithValues() {
        if (selectedYear >= yearPicker.getMinValue() && selectedYear <= yearPicker.getMaxValue()) {
            yearPicker.setValue(selectedYear);
        } else {
            selectedYear = yearPicker.getValue();
        }

        if (selectedMonth >= monthPicker.getMinValue() && selectedMonth <= monthPicker.getMaxValue()) {
            monthPicker.setValue(selectedMonth);
        } else {
            selectedMonth = monthPicker.getValue();
        }
    }

    public DatePickerDialog2 withSelection(int year, int month) {
        this.selectedYear = year;
        this.selectedMonth = month;

        // Before the dialog is shown the pickers may not exist yet, so the values are only stored
        // here and applied later by setupPickers.
        if (isShowing()) {
            syncPickersWithValues();
        }
        return this;
    }
}
