// Stand-in for the Chartboost SDK: ad services are not rebuilt. It takes the lifecycle calls and
// consumes nothing, so back presses go on to the activity.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    /** True when an impression took the back press; none ever shows. */
    public static boolean onBackPressed() {
        return false;
    }
}
