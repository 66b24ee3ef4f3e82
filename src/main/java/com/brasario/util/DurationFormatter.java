/*
 * Formats milliseconds as zero-padded hours, minutes and seconds.
 */
package com.brasario.util;

import java.util.concurrent.TimeUnit;

public class DurationFormatter {
    /**
     * Formats a duration as hours, minutes and seconds: 00:02:39
     */
    public static String formatDuration(long millis) {
        // Minutes and seconds are what remains after whole hours and whole minutes; hours are not
        // capped at 24, so 90061000 ms gives 25:01:01.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                .toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
