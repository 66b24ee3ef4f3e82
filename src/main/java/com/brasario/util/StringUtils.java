package com.brasario.util;

import android.text.format.DateUtils;

import com.google.api.client.util.DateTime;

import java.util.Locale;

/**
 * Text helpers: emptiness checks, durations ("h:mm:ss" / "m:ss"), counts ("999", "1.2K", "3M")
 * and times relative to now ("5 minutes ago").
 */
public class StringUtils {
    private static final String[] COUNT_UNITS = {"K", "M", "B"};

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * "1:02:03" gives 3723 seconds; a blank or unreadable text gives 0.
     */
    public static float parseDuration(String text) {
        if (isBlank(text)) {
            return 0;
        }
        float seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Float.parseFloat(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * 3723 gives "1:02:03", 75 gives "1:15"; no duration (0 or less) gives "".
     */
    public static String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "";
        }
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int rest = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    public static String formatTimestamp(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatDate(DateTime dateTime) {
        return dateTime == null ? "" : formatTimestamp(dateTime.getValue());
    }

    /**
     * 999 gives "999", 1234 gives "1.2K", 25000000 gives "25M".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < COUNT_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = value < 10 ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
                : String.valueOf((long) value);
        return number.replace(".0", "") + COUNT_UNITS[unit];
    }

    public static String format(long count) {
        return formatCount(count);
    }
}
