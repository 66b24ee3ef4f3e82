/*
 * Two color helpers: one replaces a color's alpha with a 0 to 1 fraction scaled to 0 to 255, the
 * other blends each ARGB channel linearly between two colors.
 */
package com.brasario.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class ColorUtils {

    @ColorInt
    public static int withAlpha(@ColorInt int color, double alpha) {
        // Truncates, so alpha 0.5 gives 127.
        int newAlpha = (int) (255 * alpha);
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @ColorInt
    public static int blend(@ColorInt int start, @ColorInt int end, double ratio) {
        // Ratio 0 gives start and 1 gives end; red 0 to 255 at 0.5 gives 0 + (int) 127.5 = 127.
        int alpha = Color.alpha(start) + (int) ((Color.alpha(end) - Color.alpha(start)) * ratio);
        int red = Color.red(start) + (int) ((Color.red(end) - Color.red(start)) * ratio);
        int green = Color.green(start) + (int) ((Color.green(end) - Color.green(start)) * ratio);
        int blue = Color.blue(start) + (int) ((Color.blue(end) - Color.blue(start)) * ratio);

        return Color.argb(alpha, red, green, blue);
    }
}
