/*
 * Contract between the month list and whatever owns the picker: the list reports day selection and
 * reset through it, and reads from it the selected day, date limits, week start, theme, time zone,
 * locale, scroll orientation and version when it builds month pages.
 */
package com.priberia.buzz_car.views.DayPicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePickerController {

    void onDayOfMonthSelected(int year, int month, int day);

    void onDayPickerReset();

    void setWeekStart(int weekStart);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    int getWeekStartOfMonth();

    MonthAdapter.SelectedDay getSelectedDay();

    boolean isThemeDark();

    TimeZone getTimeZone();

    Locale getLocale();

    DatePickerDialog.ScrollOrientation getScrollOrientation();

    int getWeekStart();

    DatePickerDialog.Version getVersion();

    boolean isDayDisabled(int year, int month, int day);

    boolean isDaySelectable(int year, int month, int day);

    int getMinYear();

    int getMaxYear();

    Calendar getMinDate();

    Calendar getMaxDate();

}
