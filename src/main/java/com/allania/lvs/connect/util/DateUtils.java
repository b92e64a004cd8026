package com.allania.lvs.connect.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: the current time and local-time formatting.
 */
public class DateUtils {
    public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Time of day with milliseconds, for command logs.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static Date now() {
        return new Date();
    }

    public static Date getNow() {
        return now();
    }

    public static Date getCurrentDate() {
        return now();
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * A login time sent by the server (milliseconds, or seconds when it has 10 digits) shown as
     * local date and time. Text that is not a number is returned unchanged.
     */
    public static String formatDate(String time) {
        if (time == null) {
            return null;
        }
        String value = time.trim();
        if (!value.matches("\\d+")) {
            return time;
        }
        long millis = Long.parseLong(value);
        if (value.length() <= 10) {
            millis = millis * 1000L;
        }
        return format(dateTimePattern, new Date(millis));
    }
}
