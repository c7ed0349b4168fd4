/*
 * Subclass of GoogleAnalyticsPoster that gets a new UuidManager_ when it is constructed. It also
 * overrides setAdvertisingIdAvailabilityInBackground so that the inherited work runs on a
 * BackgroundExecutor thread instead of the calling thread.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.user.UuidManager_;

import org.androidannotations.api.BackgroundExecutor;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context_;

    private GoogleAnalyticsPoster_(Context context) {
        context_ = context;
        // Injection runs inside the constructor, so uuidManager is set before getInstance_
        // returns.
        init_();
    }

    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        return new GoogleAnalyticsPoster_(context);
    }

    private void init_() {
        uuidManager = UuidManager_.getInstance_(context_);
    }

    @Override
    void setAdvertisingIdAvailabilityInBackground() {
        // The task is queued with zero delay, and the call returns before the inherited method
        // runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GoogleAnalyticsPoster_.super.setAdvertisingIdAvailabilityInBackground();
                } catch (Throwable e) {
                    // Any throwable from the inherited method goes to the default
                    // uncaught-exception handler instead of dying silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
