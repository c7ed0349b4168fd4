/*
 * Stand-in for Google Play services' analytics library, which no registry reached here serves.
 * Hits are queued and "dispatched" by writing each to the Android log (tag "GoogleAnalytics") as
 * one line of its parameters, sorted by key; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GoogleAnalytics {

    public static final String LOG_TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> queue = new ArrayList<>();
    private final ScheduledExecutorService dispatcher = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, LOG_TAG);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Unlike Play services, which dispatches every 30 minutes by default, this stub dispatches
     * nothing until setLocalDispatchPeriod gives a positive period.
     */
    private ScheduledFuture<?> periodicDispatch;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Queued hits are dispatched every given number of seconds; zero or less only by
     * dispatchLocalHits.
     */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        if (periodicDispatch != null) {
            periodicDispatch.cancel(false);
            periodicDispatch = null;
        }
        if (seconds > 0) {
            periodicDispatch = dispatcher.scheduleAtFixedRate(this::dispatchLocalHits, seconds, seconds, TimeUnit.SECONDS);
        }
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : queue) {
            Log.i(LOG_TAG, new TreeMap<>(hit).toString());
        }
        queue.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        queue.add(hit);
    }
}
