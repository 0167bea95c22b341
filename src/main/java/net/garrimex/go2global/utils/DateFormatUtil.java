package net.garrimex.go2global.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day keys for grouping screenshots, and their headers.
 */
public class DateFormatUtil {

    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * @param seconds MediaStore DATE_ADDED, in seconds
     * @return the day, as yyyy-MM-dd
     */
    public static String dateFormat(long seconds) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * @param date a day as dateFormat gives it
     * @return 今天 or 昨天 for those days, else the day itself
     */
    public static String getProperDate(String date) {
        long now = System.currentTimeMillis() / 1000;
        if (date.equals(dateFormat(now))) {
            return "今天";
        }
        if (date.equals(dateFormat(now - 24 * 60 * 60))) {
            return "昨天";
        }
        return date;
    }
}
