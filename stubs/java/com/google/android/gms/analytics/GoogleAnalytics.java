// Stand-in for Google Analytics (play-services-analytics): analytics services are not rebuilt;
// trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {}

    /** The tracker configuration resource (an xml) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
