package app.util2;

import android.content.Context;
import android.util.Log;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.prod.R;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtil {

    /**
     * Checks if two time stamps are from the same day (dd/MM)
     * @param time1 in milliseconds
     * @param time2 in milliseconds
     * @return true if both time stamps are from the same day (dd/MM)
     */
    public static boolean isSameDay(long time1, long time2) {
        // Only day of month and month are compared, in the default time zone. The year is ignored,
        // so the same date in different years counts as the same day.
        boolean output = false;
        try {
            Date date1 = new Date(time1 + 1);
            Date date2 = new Date(time2 + 1);
            output = date1.getDate() == date2.getDate() && date1.getMonth() == date2.getMonth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Parse a String date into milliseconds. The String date structure is defined by {@code sDateFormat}
     * @param sDate the date string
     * @param sDateFormat the pattern of {@code sDate}
     * @return the time in milliseconds, or 0 if parsing fails
     */
    public static long parseDate(String sDate, String sDateFormat) {
        // Returns 0 on any failure, including a null sDate, and 0 cannot be told apart from the
        // epoch itself.
        long output = 0;
        try {
            if (sDate != null) {
                // A bare "dd/MM/yy" date is 8 characters; appending "00:00" lets it match the
                // combined pattern as midnight.
                if (sDate.length() == 8 && sDateFormat.equals("dd/MM/yyHH:mm")) {
                    sDate += "00:00";
                }
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sDateFormat, Locale.getDefault());
            Date date = simpleDateFormat.parse(sDate);
            output = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return output;
    }



    /**
     * Parse an ISO date string ("yyyy-MM-dd'T'HH:mm:ss") into milliseconds.
     * @param sDate the date string
     * @return the time in milliseconds, or 0 if parsing fails
     */
    public static long parseIsoDate(String sDate) {
        long output = 0;
        try {

            // Splits at the first dot, so "...T10:15:30.250Z" becomes "...T10:15:30" before the
            // "Z" is added back.
            if(sDate.contains(".")) { // Drop the fractional seconds
                String[] splittedDate = sDate.split("\\.");
                sDate = splittedDate[0];
            }

            if(!sDate.contains("Z"))
            {
                sDate +="Z";
            }

            // The 'Z' is quoted, so it is matched as literal text and the time is read in the
            // default time zone.
            String sDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sDateFormat, Locale.getDefault());
            Date date = simpleDateFormat.parse(sDate);
            output = date.getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();

        }
        return output;
    }

    /**
     * Converts an ISO-formatted date string to a custom format.
     * @param sInputDate Input ISO or non-ISO date string
     * @param sOutputDateFormat Desired output format
     * @return Reformatted date string
     */
    public static String convertIsoToString(String sInputDate, String sOutputDateFormat) {
        String sDate = null, sIsoDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat sdfParse = null;
        try {
            // Only a ".000" fraction is removed. Any other fraction stops the parse at the dot,
            // and null is returned.
            sInputDate = sInputDate.replace(".000", "");
            sInputDate = sInputDate.replace("+0000", "Z");
            if(!sInputDate.endsWith("Z"))
                sInputDate += "Z";

            sdfParse = new SimpleDateFormat(sIsoDateFormat, Locale.getDefault());
            // Only the first 23 characters are passed, and SimpleDateFormat ignores any text left
            // after the pattern ends.
            Date date = sdfParse.parse(sInputDate.length() > 23 ? sInputDate.substring(0,23) : sInputDate);
            sdfParse = new SimpleDateFormat(sOutputDateFormat, Locale.getDefault());
            sDate = sdfParse.format(date);

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            Log.d("Buzz", "convertIsoToString: "+sInputDate +":"+e.getMessage());
        }
        // Returns null when parsing fails or when either argument is null.
        return sDate;
    }

    /**
     * Formats a given timestamp (in milliseconds) to an ISO-formatted date string.
     * @param dateInMillis Timestamp in milliseconds
     * @return Date string in ISO format
     */
    public static String formatIsoFromMillis(long dateInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);

        // No zone suffix is written, and the time is formatted in the default time zone.
        String sIsoDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sIsoDateFormat, Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Input a date as a String value in a certain format and get an ISO 8601 reformatted date as a result
     * @param sDateIn the date string
     * @param sDateInFormat the pattern of {@code sDateIn}
     * @return the reformatted date, or {@code sDateIn} if parsing fails
     */
    public static String normalizeIsoDate(String sDateIn, String sDateInFormat) {
        // On failure the input string is returned unchanged.
        String sDateOut = sDateIn;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sDateInFormat, Locale.getDefault());
            Date date = simpleDateFormat.parse(sDateIn);

            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            sDateOut = simpleDateFormat.format(date);
            // Adds zero milliseconds: "...T10:15:30Z" becomes "...T10:15:30.000Z".
            sDateOut = sDateOut.replace("Z", ".000Z");
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return sDateOut;
    }

    /**
     * Formats a timestamp (in milliseconds) based on its format and the default time zone.
     * @param longDate Timestamp in milliseconds
     * @param format   Desired date format
     * @return Formatted date string
     */
    public static String formatMillis(long longDate, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longDate);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String date = simpleDateFormat.format(calendar.getTime());
        if(MyApp.isDebug) Log.d("DateUtil", "extractDate: "+date);
        return date;
    }

    /**
     * Converts a date string from one format to another.
     * @param sDateIn Original date string
     * @param sInFormat Current format of the string
     * @param sOutFormat Target format
     * @return Converted date string
     */
    public static String convertDateFormat(String sDateIn, String sInFormat, String sOutFormat) {
        // Returns null on failure.
        String sDateOut = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sInFormat, Locale.getDefault());
            Date date = simpleDateFormat.parse(sDateIn);

            simpleDateFormat = new SimpleDateFormat(sOutFormat, Locale.getDefault());
            sDateOut = simpleDateFormat.format(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return sDateOut;
    }

    /**
     * Formats a timestamp (in milliseconds) based on its format and GMT time zone.
     * @param longDate Timestamp in milliseconds
     * @param format   Desired date format
     * @return Formatted date string in GMT
     */
    public static String formatMillisGmt(long longDate, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longDate);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // Only the formatter's zone matters here, since getTime yields the same instant whatever
        // the calendar's zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = simpleDateFormat.format(calendar.getTime());
        if(MyApp.isDebug) Log.d("DateUtil", "extractDate: "+date);
        return date;
    }

    /**
     * Converts a string date in the format 'yyyy-MM-dd' to a Calendar object.
     * @param date Input date string starting with 'yyyy-MM-dd'
     * @return Corresponding Calendar instance
     */
    public static Calendar parseDateToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]) - 1; // Months are 0-indexed in Calendar
        String subParts =parts[2];
        // Only the first two characters of the third part are used, so a day followed by a time,
        // such as "05T10:00", still parses.
        String subSubParts=  subParts.substring(0, 2);

        int day = Integer.parseInt(subSubParts);
        // Hour, minute, second and millisecond keep the current time's values. Malformed input
        // throws, since nothing here is caught.
        calendar.set(year, month, day);
        return calendar;
    }



    /**
     * Formats the current date and time using the specified format.
     * @param format The desired date format (e.g., "yyyy-MM-dd HH:mm")
     * @return A formatted date string representing the current date and time.
     */
    public static String formatNow(String format) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }


    /**
     * Retrieves the corresponding day name from a resource array based on the provided index.
     * @param context The context used to access resources.
     * @param day The index of the day (0-based).
     * @return The corresponding day name as a string, or an empty string if an error occurs.
     */
    public static String getDayName(Context context, int day) {
        String sDay = "";
        try {
            // An index outside the array throws inside the try, including in the debug log's own
            // get call, so an empty string is returned.
            List<String> listDays = Arrays.asList(context.getResources().getStringArray(R.array.days));
            if(MyApp.isDebug) Log.d("DateUtil", "getDayStringFromDayInt. Day: "+day+". Day string: "+listDays.get(day));
            sDay = listDays.get(day);
        } catch (Exception e) {
            e.getStackTrace();
        }

        return sDay;
    }


    /**
     * Retrieves the current time from a network time server.
     * @return The time in milliseconds (as a long value). If an exception occurs, returns the current system time.
     */
    public static long getNetworkTime() {

        // Any exception falls back to the device clock.
        long time = 0L;
        try {
            app.ntp.NtpClient timeClient = new app.ntp.NtpClient();
            InetAddress inetAddress = InetAddress.getByName("url");// Replace with your desired time server
            time = timeClient.getTime(inetAddress).getReturnTime();

            time = new Date(time).getTime();

        } catch (Exception e) {
            e.getStackTrace();
            time = System.currentTimeMillis();
        }


        return time;
    }
    /**
     * Checks if a given date is older than the specified number of years.
     * @param date The date to check.
     * @param years The number of years to consider.
     * @return True if the date is older than the specified years, false otherwise.
     */
    public static boolean isOlderThanYears(Date date, int years) {

        // The threshold is now minus the given years; a date exactly on the threshold does not
        // count as older.
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.YEAR, -years);
        Date thresholdDate = cal.getTime();

        return date.before(thresholdDate);

    }

    /**
     * Checks if a given date is in the future.
     * @param date The date to check.
     * @return True if the date is in the future, false otherwise.
     */
    public static boolean isInFuture(Date date) {

        return date.after(new Date());

    }

    /**
     * Checks if a given date is in the past.
     * @param date The date to check.
     * @return True if the date is in the past, false otherwise.
     */
    public static boolean isInPast(Date date) {

        return date.before(new Date());

    }

    /**
     * True once the month of a card expiry in the "MM/yyyy" form has ended, so a card stays valid
     * through its expiry month.
     */
    public static boolean isExpiryMonthOver(String expiry) {
        Calendar expiryEnd = Calendar.getInstance();
        expiryEnd.setTimeInMillis(parseDate(expiry, "MM/yyyy"));
        expiryEnd.add(Calendar.MONTH, 1);
        return isInPast(expiryEnd.getTime());
    }
    /**
     * Checks if a timestamp is more recent than a given number of years.
     *
     * @param timestamp  The date string to check.
     * @param dateFormat The format of the timestamp string.
     * @param years      The maximum allowed age of the timestamp in years.
     * @return True if the timestamp is more recent than the given threshold; otherwise, false.
     */
    public static boolean isWithinYears(String timestamp, String dateFormat, int years) {

        long longDate = Calendar.getInstance().getTimeInMillis();
        // A failed parse gives 0, so the age becomes the whole time since the epoch and small
        // years values return false. A future timestamp gives a negative age and returns true. For
        // example, years = 2 allows up to 63113904000 ms.
        long dateFromSession = parseDate(timestamp, dateFormat);

        // 31556952000 ms is an average Gregorian year (365.2425 days)
        return (longDate - dateFromSession) < (years * 31556952000L);

    }
}
