/*
 * Two-value enum naming whether a year range runs to the past or the future.
 */
package com.priberia.buzz_car.application.dialogs.date_picker_year;

public enum YearDatePickerDialog$Range {
    RANGE_TO_PAST,
    RANGE_TO_FUTURE
}
