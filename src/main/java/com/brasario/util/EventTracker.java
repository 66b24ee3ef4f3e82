/*
 * Sends one Google Analytics event, made of a category and an action, to the application's default
 * tracker. Categories come from a fixed enum whose labels are the lowercase constant names.
 */
package com.brasario.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brasario.application.BaseApplication;

public class EventTracker {

    public static void sendEvent(EventCategory category, String action) {
        // Each call builds and sends a single event hit on the tracker BaseApplication supplies.
        Tracker tracker = BaseApplication.getInstance().getDefaultTracker();

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category.toString());
        eventBuilder.setAction(action);
        tracker.send(eventBuilder.build());
    }

    public enum EventCategory {
        download, login, coins, share, search, playlist;

        @Override
        public String toString() {
            // Each of the six constants maps to its own name, so the result equals name(); the
            // fallback is returned only for a constant with no case.
            String result = "undefine";
            switch (this) {
                case download:
                    result = "download";
                    break;
                case login:
                    result = "login";
                    break;
                case coins:
                    result = "coins";
                    break;
                case share:
                    result = "share";
                    break;
                case search:
                    result = "search";
                    break;
                case playlist:
                    result = "playlist";
                    break;
            }
            return result;
        }
    }
}
