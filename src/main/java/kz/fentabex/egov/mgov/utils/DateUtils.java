/*
 * Converts between epoch milliseconds and date text using caller-supplied SimpleDateFormat
 * patterns, and reads the current time. Each call builds its own formatter, so no formatter state
 * is shared between threads. Parse failures return fixed fallback values instead of throwing.
 */
package kz.fentabex.egov.mgov.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String getFormattedDate(long unforrmatedDate, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // Formatting is pinned to Asia/Almaty, while both parsing methods here use the device's
        // default zone.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Almaty"));
        return sdf.format(unforrmatedDate);
    }

    public static String getUnformattedDate(String formattedDate, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // Empty input yields an empty string. Unparseable input logs and yields "0". Otherwise the
        // result is the epoch milliseconds as decimal text.
        if (formattedDate.isEmpty()) {
            return "";
        } else {
            Date date = null;
            try {
                date = simpleDateFormat.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return "0";
            }

            return Long.toString(date.getTime());
        }
    }

    public static long convertDateToMiliseconds(int day, int month, int year)   {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 is January; hours, minutes and seconds keep
        // the current time of day.
        calendar.set(year, month, day);

        return calendar.getTime().getTime();
    }

    public static String getCurrentDate(String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
    }

    public static long getCurrentUnformattedDate() {
        return new Date().getTime();
    }

    public static long convertStringToDate(String str, String format) {
        Date date = null;
        try {
            date = new SimpleDateFormat(format).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        return date.getTime();
    }
}
