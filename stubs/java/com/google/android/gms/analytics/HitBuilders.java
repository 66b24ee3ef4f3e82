// Stand-in for Google Analytics (play-services-analytics): builds a hit's parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Category and action only; the library's EventBuilder also sets label and value.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            hit.put("&t", "event");
            return hit;
        }
    }
}
