package app.util2;

import android.content.Context;

import com.priberia.buzz_car.network.server.responses.post.AvailableSlotsResponse;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Time-slot math for future reservations. Slots are AvailableSlotsResponse.AvailableSlots with ISO
 * start and end dates; pickup and return times are offered on a 30 minute grid ("HH:mm").
 */
public abstract class SlotUtils {

    public static final long HALF_HOUR = 30 * 60 * 1000L;

    private static long slotStart(Object slot, boolean roundStart) {
        AvailableSlotsResponse.AvailableSlots s = (AvailableSlotsResponse.AvailableSlots) slot;
        return DateUtil.parseIsoDate(roundStart ? s.roundStartDate() : s.startDate);
    }

    private static long slotEnd(Object slot) {
        return DateUtil.parseIsoDate(((AvailableSlotsResponse.AvailableSlots) slot).getEndDate());
    }

    private static Calendar dayOf(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Days that can be picked in the date dialog. Without pickupMillis (a pickup), every day from
     * now on where a slot still leaves minDurationMs before its end. With pickupMillis (a return),
     * the days from the pickup to the end of the slot that holds it. roundStart rounds slot starts
     * up to the half hour first.
     */
    public static Calendar[] buildDateOptions(List slots, boolean roundStart, double minDurationMs, long pickupMillis) {
        List<Calendar> days = new ArrayList<>();
        if (slots == null)
            return new Calendar[0];
        for (Object slot : slots) {
            long start = slotStart(slot, roundStart), end = slotEnd(slot);
            long from, to;
            if (pickupMillis > 0) {
                if (pickupMillis < start || pickupMillis > end)
                    continue;
                from = pickupMillis;
                to = end;
            } else {
                from = Math.max(start, System.currentTimeMillis());
                to = end - (long) minDurationMs;
            }
            if (to < from)
                continue;
            Calendar day = dayOf(from), last = dayOf(to);
            while (!day.after(last)) {
                boolean seen = false;
                for (Calendar c : days)
                    seen |= c.getTimeInMillis() == day.getTimeInMillis();
                if (!seen)
                    days.add((Calendar) day.clone());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        java.util.Collections.sort(days);
        return days.toArray(new Calendar[0]);
    }

    /**
     * Half-hour times on day ("dd/MM/yy") between minMillis and maxMillis. A pickup time must lie
     * in a slot with minDurationMs left before its end; a return time must lie before the end of
     * the slot that started by minMillis (the pickup's slot).
     */
    public static String[] buildTimeOptions(List slots, String day, long minMillis, long maxMillis, long minDurationMs, boolean isReturn) {
        List<String> times = new ArrayList<>();
        long dayStart = DateUtil.parseDate(day, "dd/MM/yy");
        if (slots == null || dayStart == 0)
            return new String[0];
        for (int i = 0; i < 48; i++) {
            long t = dayStart + i * HALF_HOUR;
            if (t < minMillis || t > maxMillis)
                continue;
            for (Object slot : slots) {
                long start = slotStart(slot, false), end = slotEnd(slot);
                boolean fits = isReturn ? start <= minMillis && t <= end : start <= t && t + minDurationMs <= end;
                if (fits) {
                    times.add(DateUtil.formatMillis(t, "HH:mm"));
                    break;
                }
            }
        }
        return times.toArray(new String[0]);
    }

    /**
     * End of the slot that holds the given ISO time, the latest possible return. Without such a
     * slot, the time itself.
     */
    public static Calendar findAvailableCalendar(List slots, String isoDate) {
        long time = DateUtil.parseIsoDate(isoDate);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(time);
        if (slots != null) {
            for (Object slot : slots) {
                if (slotStart(slot, false) <= time && time <= slotEnd(slot)) {
                    result.setTimeInMillis(slotEnd(slot));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Day name and date, e.g. the days-array name of that weekday followed by "27/04/15". A
     * two-digit year counts from 2000; month is 1-based.
     */
    public static String formatDisplayDate(Context context, String date, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year < 100 ? 2000 + year : year, month - 1, day);
        return DateUtil.getDayName(context, calendar.get(Calendar.DAY_OF_WEEK) - 1) + " " + date;
    }

    /**
     * Shows values in the picker; values are 1-based (value - 1 indexes the displayed values).
     */
    public static void setNumberPickerValues(NumberPicker picker, String[] values) {
        // Displayed values are cleared first so a shorter list never meets the old range.
        picker.setDisplayedValues(null);
        picker.setMinValue(1);
        picker.setMaxValue(values.length);
        picker.setDisplayedValues(values);
        picker.setValue(1);
        picker.setWrapSelectorWheel(false);
    }

    /**
     * Half-hour times from "HH:mm" to "HH:mm", both included when on the grid. A start off the
     * grid is rounded up to the next half hour.
     */
    public static String[] buildTimeSlots(String from, String to) {
        List<String> times = new ArrayList<>();
        int start = toMinutes(from), end = toMinutes(to);
        start = (start + 29) / 30 * 30;
        for (int m = start; m <= end && m < 24 * 60; m += 30)
            times.add(String.format(Locale.US, "%02d:%02d", m / 60, m % 60));
        return times.toArray(new String[0]);
    }

    public static void setTimeRange(NumberPicker picker, String from, String to) {
        String[] times = buildTimeSlots(from, to);
        setNumberPickerValues(picker, times.length > 0 ? times : new String[]{from});
    }

    private static int toMinutes(String time) {
        try {
            String[] parts = time.split(":");
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim().substring(0, 2));
        } catch (Exception e) {
            return 0;
        }
    }
}
