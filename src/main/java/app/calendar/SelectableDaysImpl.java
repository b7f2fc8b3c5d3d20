/*
 * Holds a day picker's date limits: an optional set of selectable days, optional minimum and
 * maximum dates, and year bounds that default to 1900 and 2100. Query methods prefer the
 * selected-day set, then the min/max dates, then the year bounds. getNearestValidDate moves any
 * date onto those limits. The optional controller only supplies the time zone and is not parceled;
 * the other fields travel through a Parcel in one fixed order.
 */
package app.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.priberia.buzz_car.views.DayPicker.DatePickerController;

import app.view.ViewUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class SelectableDaysImpl implements SelectableDays {

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<SelectableDaysImpl> CREATOR = new Parcelable.Creator() {
        public SelectableDaysImpl createFromParcel(Parcel source) {
            return new SelectableDaysImpl(source);
        }

        public SelectableDaysImpl[] newArray(int size) {
            return new SelectableDaysImpl[size];
        }
    };
    public Calendar maxDate;
    public Calendar minDate;
    /**
     * Ordered by Calendar.compareTo, that is by instant, so first() and last() are the earliest
     * and latest selectable days and equal instants collapse into one entry.
     */
    public TreeSet selectedDays;
    public HashSet highlightedDays;
    public int minYear;
    public int maxYear;
    /**
     * Source of the time zone for calendars built here, with the default zone used when null; it
     * is not parceled, so an unparceled instance uses the default zone until setController is
     * called.
     */
    public transient DatePickerController controller;

    public SelectableDaysImpl() {
        // Set default years to 1900 and 2100
        this.minYear = 1900;
        this.maxYear = 2100;
        this.selectedDays = new TreeSet();
        this.highlightedDays = new HashSet();
    }

    /**
     * Reads in exactly the order writeToParcel writes: minYear, maxYear, minDate, maxDate,
     * selectedDays, highlightedDays; the defaults assigned first are overwritten by the parceled
     * values.
     */
    public SelectableDaysImpl(Parcel in) {
        this.minYear = 1900;
        this.maxYear = 2100;
        this.selectedDays = new TreeSet();
        this.highlightedDays = new HashSet();
        this.minYear = in.readInt();
        this.maxYear = in.readInt();
        this.minDate = (Calendar) in.readSerializable();
        this.maxDate = (Calendar) in.readSerializable();
        this.selectedDays = (TreeSet) in.readSerializable();
        this.highlightedDays = (HashSet) in.readSerializable();
    }

    @Override
    public Calendar getNearestValidDate(Calendar newDate) {
        Calendar result = null;
        // With explicit selected days the answer is always one of them: ceiling gives the earliest
        // day at or after newDate, and lower gives the latest day strictly before it.
        if (!this.selectedDays.isEmpty()) {
            Calendar ceil = (Calendar) this.selectedDays.ceiling(newDate);
            Calendar floor = (Calendar) this.selectedDays.lower(newDate);

            // Check one of them is null but not both
            if (ceil == null && floor != null) {
                result = floor;
            } else if (floor == null && ceil != null) {
                result = ceil;
            }

            // When both neighbours exist the nearer one wins and a tie goes to ceil. Example:
            // newDate at noon on the 10th, with floor on the 8th and ceil on the 12th at midnight,
            // gives beforeDiff 60 h and afterDiff 36 h, so the 12th is returned.
            if (result == null && ceil != null) {
                // Return a copy of whichever of floor and ceil is closest
                long afterDiff = Math.abs(ceil.getTimeInMillis() - newDate.getTimeInMillis());
                long beforeDiff = Math.abs(newDate.getTimeInMillis() - floor.getTimeInMillis());
                if (beforeDiff < afterDiff) {
                    return (Calendar) floor.clone();
                } else {
                    return (Calendar) ceil.clone();
                }
            }

            if (result == null) {
                result = newDate;
            }
            // setTimeZone changes the Calendar held in the set before it is cloned; the instant is
            // kept, so the set's ordering is unaffected.
            TimeZone timeZone = controller == null ? TimeZone.getDefault() : controller.getTimeZone();
            result.setTimeZone(timeZone);
            return (Calendar) result.clone();
        }
        if (!this.highlightedDays.isEmpty()) {
            // Step outwards in both directions until one of the days is not disabled
            Calendar lastCalendarBefore = isBeforeMin(newDate) ? getMinDate() : (Calendar) newDate.clone();
            Calendar lastCalendarAfter = isAfterMax(newDate) ? getMaxDate() : (Calendar) newDate.clone();

            while (isDisabled(lastCalendarBefore) && isDisabled(lastCalendarAfter)) {
                lastCalendarBefore.add(Calendar.DATE, 1);
                lastCalendarAfter.add(Calendar.DATE, -1);
            }

            // The After cursor is checked first, so it wins when both become enabled on the same
            // pass.
            if (!isDisabled(lastCalendarAfter)) {
                return lastCalendarAfter;
            }

            if (!isDisabled(lastCalendarBefore)) {
                return lastCalendarBefore;
            }
        }
        // Fallback clamp: dates below the range go to minDate, or to 1 January of minYear at start
        // of day; dates above go to maxDate or to 31 December of maxYear; in-range dates come back
        // as the caller's own instance, not a copy.
        TimeZone timeZone = controller == null ? TimeZone.getDefault() : controller.getTimeZone();
        if (isBeforeMin(newDate)) {
            if (minDate == null) {
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.set(Calendar.YEAR, minYear);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                result = ViewUtils.startOfDay(calendar);
            } else {
                result = (Calendar) minDate.clone();
            }
        } else if (isAfterMax(newDate)) {
            if (maxDate == null) {
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.set(Calendar.YEAR, maxYear);
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH, 31);
                result = ViewUtils.startOfDay(calendar);
            } else {
                result = (Calendar) maxDate.clone();
            }
        } else {
            result = newDate;
        }
        return result;
    }

    /**
     * By operator precedence this is (maxDate set and day later than it) or (year beyond maxYear);
     * after compares exact instants, so any time later than the stored maxDate instant counts.
     */
    public boolean isAfterMax(Calendar day) {
        return maxDate != null && day.after(maxDate) || day.get(Calendar.YEAR) > maxYear;
    }

    public boolean isBeforeMin(Calendar day) {
        return minDate != null && day.before(minDate) || day.get(Calendar.YEAR) < minYear;
    }

    /**
     * A day is disabled unless it is in selectedDays, so with an empty set every day is disabled;
     * contains compares instants, so the normalized day must match a stored instant exactly.
     */
    public boolean isDisabled(Calendar day) {
        return !selectedDays.contains(ViewUtils.startOfDay(day)) || isBeforeMin(day) || isAfterMax(day);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when isDisabled holds or isEnabledDay fails; isEnabledDay on its own treats an empty
     * selectedDays as allowing every day.
     */
    public boolean isBlocked(Calendar day) {
        ViewUtils.startOfDay(day);
        return isDisabled(day) || !isEnabledDay(day);
    }

    public boolean isEnabledDay(Calendar day) {
        return selectedDays.isEmpty() || selectedDays.contains(ViewUtils.startOfDay(day));
    }

    public void setController(DatePickerController datePickerController) {
        controller = datePickerController;
    }

    /**
     * Set the minimal date of the date range. If not set, the minimum date will be set by calendar.
     *
     * @param calendar Minimum day of the range.
     */
    public void setMinDate(Calendar calendar) {
        minDate = (Calendar) calendar.clone();
        minDate = ViewUtils.startOfDay(minDate);
    }

    /**
     * Set the maximum date of the date range. If not set, the maximum date will be set by calendar.
     *
     * @param calendar Maximum day of the range.
     */
    public void setMaxDate(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
        maxDate = ViewUtils.startOfDay(maxDate);
    }

    /**
     * Add the given days to the selected days.
     *
     * @param days Days to add.
     */
    public void addSelectedDays(Calendar[] days) {
        // Each day is cloned before it is normalized; days whose normalized instants are equal
        // collapse into one entry.
        for (Calendar day : days) {
            this.selectedDays.add(ViewUtils.startOfDay((Calendar) day.clone()));
        }
    }

    @Override
    public Calendar getMaxDate() {
        Calendar returnCal;
        // Priority: the latest selected day, then maxDate, then 31 December of maxYear; that last
        // case keeps the current time of day and is not passed through startOfDay.
        if (!selectedDays.isEmpty()) {
            returnCal = (Calendar) ((Calendar) selectedDays.last()).clone();
        } else if (maxDate != null) {
            returnCal = (Calendar) maxDate.clone();
        } else {
            TimeZone timeZone = controller == null ? TimeZone.getDefault() : controller.getTimeZone();
            returnCal = Calendar.getInstance(timeZone);
            returnCal.set(Calendar.YEAR, maxYear);
            returnCal.set(Calendar.DAY_OF_MONTH, 31);
            returnCal.set(Calendar.MONTH, Calendar.DECEMBER);
        }
        return returnCal;
    }

    @Override
    public boolean isValidDate(int year, int month, int day) {
        TimeZone timeZone = controller == null ? TimeZone.getDefault() : controller.getTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Returns isBlocked, so the result is true when the day cannot be chosen.
        return isBlocked(calendar);
    }

    @Override
    public int getMaxYear() {
        int result;
        // Latest selected year first; otherwise the smaller of maxDate's year and maxYear.
        // Example: maxYear 2100 with maxDate in 2030 gives 2030; with maxDate in 2150 it gives
        // 2100.
        if (!selectedDays.isEmpty()) {
            result = ((Calendar) selectedDays.last()).get(Calendar.YEAR);
        } else if (maxDate != null && maxDate.get(Calendar.YEAR) < maxYear) {
            result = maxDate.get(Calendar.YEAR);
        } else {
            result = maxYear;
        }
        return result;
    }

    @Override
    public int getMinYear() {
        int result;
        if (!selectedDays.isEmpty()) {
            result = ((Calendar) selectedDays.first()).get(Calendar.YEAR);
        } else if (minDate != null && minDate.get(Calendar.YEAR) > minYear) {
            result = minDate.get(Calendar.YEAR);
        } else {
            result = minYear;
        }
        return result;
    }

    @Override
    public Calendar getMinDate() {
        Calendar returnCal;
        // Same priority as getMaxDate, toward the start of the range, with 1 January of minYear as
        // the last resort.
        if (!selectedDays.isEmpty()) {
            returnCal = (Calendar) ((Calendar) selectedDays.first()).clone();
        } else if (minDate != null) {
            returnCal = (Calendar) minDate.clone();
        } else {
            TimeZone timeZone = controller == null ? TimeZone.getDefault() : controller.getTimeZone();
            returnCal = Calendar.getInstance(timeZone);
            returnCal.set(Calendar.YEAR, minYear);
            returnCal.set(Calendar.DAY_OF_MONTH, 1);
            returnCal.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return returnCal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is what the Parcel constructor reads back; controller is not written.
        dest.writeInt(this.minYear);
        dest.writeInt(this.maxYear);
        dest.writeSerializable(this.minDate);
        dest.writeSerializable(this.maxDate);
        dest.writeSerializable(this.selectedDays);
        dest.writeSerializable(this.highlightedDays);
    }
}
