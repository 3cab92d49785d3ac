/*
 * Holds one exam date in seconds and the time slots offered on it, each with a start time and a
 * remaining count. Both toString methods multiply the seconds by 1000 to get milliseconds: the
 * outer one formats the date as day-month-year through DateUtils, and the inner one prints a
 * zero-padded hour:minute followed by the count.
 */
package kz.fentabex.egov.mgov.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

import kz.fentabex.egov.mgov.utils.DateUtils;

public class TestingDateBuilder implements Serializable
{
    @SerializedName("date")
    public long date;

    @SerializedName("schedule")
    public ScheduleBuilder[] schedule;


    /**
     * Non-static inner class, so each instance is tied to an enclosing TestingDateBuilder.
     */
    public class ScheduleBuilder implements Serializable
    {
        /**
         * Доступное время экзамена
         */
        @SerializedName("availableTime")
        public long availableTime;

        public long getAvailableTime(){
            return availableTime;
        }

        /**
         * Остаток
         */
        @SerializedName("count")
        public int count;

        public int getCount(){
            return count;
        }

        @Override
        public String toString()
        {
            Calendar c = Calendar.getInstance();
            // Converts seconds to milliseconds; Calendar.getInstance uses the device's default
            // time zone, so the hour shown depends on it.
            c.setTimeInMillis(availableTime * 1000);
            String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
            String minute = Integer.toString(c.get(Calendar.MINUTE));

            // Pads single digits, so 9 hours, 5 minutes and a count of 3 give "09:05 | 3".
            if (hour.length() == 1) hour = "0"+hour;
            if (minute.length() == 1) minute = "0"+minute;

            return String.format("%s:%s | %d", hour, minute, count);
        }
    }

    private static final int MILLISECOND_SCALE = 1000;

    @Override
    public String toString()
    {
        // Scales seconds to milliseconds before formatting, so 86400 becomes 86400000.
        return DateUtils.getFormattedDate(date * MILLISECOND_SCALE, "dd-MM-yyyy");
    }
}
