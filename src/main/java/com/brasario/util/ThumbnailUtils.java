package com.brasario.util;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks thumbnail URLs out of the API's thumbnail sets and formats the API's durations and counts
 * for display.
 */
public class ThumbnailUtils {
    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * The URL of the largest thumbnail in the set, or null when there is none.
     */
    public static String getThumbnailUrl(ThumbnailDetails details) {
        if (details != null) {
            for (Thumbnail thumbnail : new Thumbnail[]{details.getMaxres(), details.getStandard(), details.getHigh(),
                    details.getMedium(), details.getDefault()}) {
                if (thumbnail != null && thumbnail.getUrl() != null) {
                    return thumbnail.getUrl();
                }
            }
        }
        return null;
    }

    public static String getBestUrl(ThumbnailDetails details) {
        return getThumbnailUrl(details);
    }

    public static String bestUrl(ThumbnailDetails details) {
        return getThumbnailUrl(details);
    }

    /**
     * Asks a profile image URL for the given size: ".../s88-c/photo.jpg" or "...=s88" with 128
     * gives ".../s128-c/photo.jpg" or "...=s128"; other URLs stay as they are.
     */
    public static String resizeUrl(String url, int size) {
        return url == null ? null : url.replaceFirst("([=/]s)\\d+(?=[-/]|$)", "$1" + size);
    }

    /**
     * An ISO 8601 duration such as "PT1H2M3S" gives "1:02:03".
     */
    public static String formatDuration(String isoDuration) {
        Matcher matcher = isoDuration == null ? null : ISO_DURATION.matcher(isoDuration);
        if (matcher == null || !matcher.matches()) {
            return "";
        }
        int seconds = 0;
        int[] unitSeconds = {86400, 3600, 60, 1};
        for (int i = 0; i < unitSeconds.length; i++) {
            if (matcher.group(i + 1) != null) {
                seconds += Integer.parseInt(matcher.group(i + 1)) * unitSeconds[i];
            }
        }
        return StringUtils.formatDuration(seconds);
    }

    public static String formatViewCount(BigInteger count) {
        return count == null ? "" : StringUtils.formatCount(count.longValue());
    }

    public static String formatVideoCount(Long count) {
        return BaseApplication.getInstance().getString(count > 1 ? R.string.number_videos_count : R.string.number_video_count,
                StringUtils.formatCount(count));
    }

    public static String formatSubscriberCount(Long count) {
        return BaseApplication.getInstance().getString(count > 1 ? R.string.followers_count : R.string.follower_count,
                StringUtils.formatCount(count));
    }
}
