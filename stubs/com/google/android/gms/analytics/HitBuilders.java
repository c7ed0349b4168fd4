/*
 * Stand-in for Google Play services' analytics hit builders (see GoogleAnalytics): each builds the
 * parameter map of one hit, custom dimensions under "&cd" plus their index.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> parameters = new HashMap<>();

        HitBuilder(String hitType) {
            parameters.put("&t", hitType);
        }

        /**
         * Package-private in this stub, unlike the public set of the Play services library, so
         * outside code can add parameters only through the typed setters.
         */
        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            parameters.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(parameters);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
