package com.brasario.util;

import android.content.res.Resources;

import com.brasario.application.BaseApplication;

/**
 * Screen size class and dp/px conversions for the app's display.
 */
public class DeviceUtils {
    private static Resources resources() {
        return BaseApplication.getInstance().getResources();
    }

    public static boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * resources().getDisplayMetrics().density);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int toDp(int px) {
        return Math.round(px / resources().getDisplayMetrics().density);
    }

    public static int convertDistance(int px) {
        return toDp(px);
    }
}
