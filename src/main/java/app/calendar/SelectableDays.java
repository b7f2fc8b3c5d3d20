/*
 * Parcelable contract for day-picker limits: nearest valid date, per-day validity, and minimum and
 * maximum dates and years.
 */
package app.calendar;

import android.os.Parcelable;

import java.util.Calendar;

public interface SelectableDays extends Parcelable {
    Calendar getNearestValidDate(Calendar newDate);

    Calendar getMaxDate();

    boolean isValidDate(int year, int month, int day);

    int getMaxYear();

    int getMinYear();

    Calendar getMinDate();
}
