/*
 * Stand-in for Google Play services' analytics tracker (see GoogleAnalytics): parameters set on it
 * are merged into each hit it sends.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> parameters = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        parameters.put("&tid", trackingId);
    }

    /**
     * A null value removes the parameter.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return parameters.get(key);
    }

    public void setAppId(String appId) {
        set("&aid", appId);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        set("&av", appVersion);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", Double.toString(sampleRate));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * Queues the hit with the tracker's parameters; the hit's own win.
     */
    public synchronized void send(Map<String, String> hit) {
        // Unlike Play services, this stub queues every hit, never dropping any by the sample rate
        // set.
        Map<String, String> merged = new HashMap<>(parameters);
        merged.putAll(hit);
        analytics.queue(merged);
    }
}
