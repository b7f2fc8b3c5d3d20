/*
 * Parses a "res" object holding a list of start and end slot strings. roundStartDate snaps a
 * slot's start to a half-hour boundary by cutting the text at its "T" and ":" separators. The
 * lowercase res class only wraps the list, while slots are Serializable and can also be built by
 * hand through their constructor.
 */
package com.priberia.buzz_car.network.server.responses.post;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AvailableSlotsResponse extends BaseResponseV2 {


    @Expose
    @SerializedName("res")
    private res res;

    public res getRes() {
        return res;
    }

    public static class res {

        @Expose
        @SerializedName("AvailableSlots")
        private List<AvailableSlots> availableSlots;


        public List getAvailableSlots() {
            return availableSlots;
        }
    }


    public static class AvailableSlots implements Serializable {

        @Expose
        @SerializedName("StartDate")
        public String startDate;
        @Expose
        @SerializedName("EndDate")
        public String endDate;

        public AvailableSlots(String startDate, String endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public String getEndDate() {
            return endDate;
        }


        /**
         * Rounds the start time up to the next half hour, assuming text like "...T10:15:00". For
         * example, T10:15 gives T10:30:00.000, T10:00 stays T10:00:00.000, T10:45 gives
         * T11:00:00.000 and T23:45 gives T00:00:00.000 of the next day. A parse failure, a missing colon or a null
         * start returns startDate as it is.
         */
        public String roundStartDate() {
            try {
                // For text such as "...T10:15:00", splitting on colons gives the date-and-hour
                // prefix, then the minutes, then the seconds; index 1 is the minutes.
                String minutes = startDate.split(":")[1];
                if (Integer.parseInt(minutes) <= 30 && Integer.parseInt(minutes) != 0) {
                    return startDate.split(":")[0] + ":30:00.000";
                } else {
                    // Only hour 23 past the half hour needs a date change. The suffix check works
                    // because the hour is the last two characters before the first colon.
                    if (startDate.split(":")[0].endsWith("23") && Integer.parseInt(minutes) > 30) {
                        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Calendar day = Calendar.getInstance();
                        // Parses just the date part before "T" and adds one day through Calendar,
                        // which carries over into the next month or year at a month's end.
                        day.setTime(dayFormat.parse(startDate.split("T")[0]));
                        day.add(Calendar.DAY_OF_MONTH, 1);
                        return dayFormat.format(day.getTime()) + "T00:00:00.000";
                    } else if (Integer.parseInt(minutes) == 0) {
                        return startDate.split(":")[0] + ":00:00.000";
                    } else {
                        // Reached for minutes above 30 when the hour is not 23. The hour is
                        // incremented and zero-padded, so T08:40 gives T09:00:00.000.
                        int hour = Integer.parseInt(startDate.split(":")[0].split("T")[1]);
                        hour++;
                        return startDate.split(":")[0].split("T")[0] + "T" + (hour < 10 ? "0" : "") + hour + ":00:00.000";
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
                return startDate;
            }
        }
    }
}
