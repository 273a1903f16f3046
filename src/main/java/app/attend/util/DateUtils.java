/*
 * Converts the compact digit timestamps "yyyyMMddHHmmss", "yyyyMMdd" and "HHmm" into display
 * strings and epoch milliseconds, and back again. Each method takes characters at fixed positions,
 * parses them with Integer.valueOf and sets them on a Calendar in the default time zone before
 * formatting or reading the time; a non-digit in a used position throws NumberFormatException.
 * Input shorter than needed is not parsed: the string formatters return "" or null, depending on
 * the method, and the parsers return 0. Month values are reduced by one because Calendar months
 * start at zero, and the lenient Calendar rolls over out-of-range fields, so month 13 becomes
 * January of the next year.
 */
package app.attend.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.ac.welvonix.attend.R;

public abstract class DateUtils {

    /**
     * Upper bound in milliseconds for durationMillis: 10 minutes, which is 600000 ms; it is public
     * and not final, so changing it alters every later result.
     */
    public static long maxDuration = 10 * 60 * 1000;

    /**
     * Expects a full 14-character timestamp but uses only characters 8 to 14, so a value ending in
     * 143007 gives "14:30:07"; the Calendar keeps today's date, which does not show in the output.
     */
    public static String formatTimeOfDay(String timeOfDay) {
        if (timeOfDay != null && timeOfDay.length() >= 14) {
            String hh = timeOfDay.substring(8, 10);
            String mm = timeOfDay.substring(10, 12);
            String ss = timeOfDay.substring(12, 14);

            Calendar cal = Calendar.getInstance();
            int hourOfDay = Integer.valueOf(hh);
            int minute = Integer.valueOf(mm);
            int second = Integer.valueOf(ss);
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);

            Date date = cal.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
            return fmt.format(date);
        }

        return "";
    }

    /**
     * Returns null on short input; the pattern comes from the formatter_date_1 string resource, so
     * its layout and language follow the app's resources.
     */
    public static String formatDateTime(Context context, String dateTime) {
        if (dateTime != null && dateTime.length() >= 14) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String date = dateTime.substring(6, 8);
            String hh = dateTime.substring(8, 10);
            String mm = dateTime.substring(10, 12);
            String ss = dateTime.substring(12, 14);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hh), Integer.valueOf(mm), Integer.valueOf(ss));

            Date dt = cal.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat(context.getString(R.string.formatter_date_1));
            return fmt.format(dt);
        }

        return null;
    }

    public static String formatShortDate(String date) {
        return formatDate(date, new SimpleDateFormat("yy.MM.dd"));
    }

    /**
     * Reads the first 8 characters as year, month and day; the time-of-day fields keep the current
     * time, which matters only if fmt prints them.
     */
    public static String formatDate(String date, SimpleDateFormat fmt) {
        if (date != null && date.length() >= 8) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));

            Date dt = cal.getTime();
            return fmt.format(dt);
        }

        return null;
    }

    /**
     * Weekday names follow the device locale unless the app language is English, in which case
     * English names are forced.
     */
    public static String formatDateWithWeekday(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd (E)");
        if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
            sdf = new SimpleDateFormat("yy.MM.dd (E)", Locale.ENGLISH);
        }
        return formatDate(date, sdf);
    }

    /**
     * Parses the same way as formatDateTime but formats with the formatter_date_2 resource
     * pattern.
     */
    public static String formatDateTimeAlt(Context context, String dateTime) {
        if (dateTime != null && dateTime.length() >= 14) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String date = dateTime.substring(6, 8);
            String hh = dateTime.substring(8, 10);
            String mm = dateTime.substring(10, 12);
            String ss = dateTime.substring(12, 14);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hh), Integer.valueOf(mm), Integer.valueOf(ss));

            Date dt = cal.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat(context.getString(R.string.formatter_date_2));
            return fmt.format(dt);
        }

        return null;
    }

    public static String formatDateTimeWith(String dateTime, SimpleDateFormat fmt) {
        if (dateTime != null && dateTime.length() >= 14) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String date = dateTime.substring(6, 8);
            String hh = dateTime.substring(8, 10);
            String mm = dateTime.substring(10, 12);
            String ss = dateTime.substring(12, 14);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hh), Integer.valueOf(mm), Integer.valueOf(ss));

            Date dt = cal.getTime();
            return fmt.format(dt);
        }

        return null;
    }

    public static String formatWeekday(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("(E)");
        if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
            sdf = new SimpleDateFormat("(E)", Locale.ENGLISH);
        }
        return formatWeekdayWith(date, sdf);
    }

    /**
     * Same parsing as formatDate, but returns "" rather than null on short input.
     */
    public static String formatWeekdayWith(String date, SimpleDateFormat fmt) {
        if (date != null && date.length() >= 8) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));

            Date dt = cal.getTime();
            return fmt.format(dt);
        }

        return "";
    }

    public static String formatMonthDay(String date) {
        return formatDate(date, new SimpleDateFormat("MM.dd"));
    }

    /**
     * Takes the first four characters as HHmm, so "0905" gives "09:05".
     */
    public static String formatTimeHourMinute(String timeOfDay) {
        if (timeOfDay != null && timeOfDay.length() >= 4) {
            String hh = timeOfDay.substring(0, 2);
            String mm = timeOfDay.substring(2, 4);

            Calendar cal = Calendar.getInstance();
            int hourOfDay = Integer.valueOf(hh);
            int minute = Integer.valueOf(mm);
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);

            Date date = cal.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
            return fmt.format(date);
        }

        return "";
    }


    /**
     * Works to the second only: the six-argument set leaves MILLISECOND at the current clock
     * value, so the result carries that sub-second part.
     */
    public static long parseDateTimeMillis(String dateTime) {
        if (dateTime != null && dateTime.length() >= 14) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String date = dateTime.substring(6, 8);
            String hh = dateTime.substring(8, 10);
            String mm = dateTime.substring(10, 12);
            String ss = dateTime.substring(12, 14);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hh), Integer.valueOf(mm), Integer.valueOf(ss));
            return cal.getTimeInMillis();
        }

        return 0;
    }

    public static long parseDateMillis(String dateTime) {
        if (dateTime != null && dateTime.length() >= 8) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String date = dateTime.substring(6, 8);

            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), 0, 0, 0);
            // Clearing milliseconds makes every call for the same date return the same midnight
            // value, so equal dates compare equal.
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }

        return 0;
    }

    public static long parseTimeOfDayMillis(String timeOfDay) {
        if (timeOfDay != null && timeOfDay.length() >= 4) {
            String hh = timeOfDay.substring(0, 2);
            String mm = timeOfDay.substring(2, 4);

            Calendar cal = Calendar.getInstance();
            // The lenient Calendar turns year 0, month index 0 and day 0 into one fixed day far in
            // the past, so the result is useful only for comparing times of day that this method
            // produced.
            cal.set(0, 0, 0, Integer.valueOf(hh), Integer.valueOf(mm), 0);
            return cal.getTimeInMillis();
        }

        return 0;
    }

    /**
     * Returns the difference of two full timestamps, clamped to the range 0 to maxDuration. An end
     * before the start gives 0, and 09:00:00 to 09:15:00 on the same day gives 900000 ms, which is
     * capped to 600000. A short end string parses as 0 and gives 0, while a short start string
     * parses as 0 and gives the cap.
     */
    public static long durationMillis(String endTime, String startTime) {
        long diff = parseDateTimeMillis(endTime) - parseDateTimeMillis(startTime);
        if (diff < 0) {
            return 0;
        } else if (diff > maxDuration) {
            return maxDuration;
        }
        return diff;
    }

    /**
     * Produces the 14-character form that parseDateTimeMillis reads back, in the default time
     * zone, dropping milliseconds.
     */
    public static String formatCompactTimestamp(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }
}
