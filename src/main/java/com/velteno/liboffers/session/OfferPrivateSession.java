/*
 * Tracks the resumed activity through lifecycle callbacks registered on the Application, and shows
 * offer activation dialogs over it. displayActivationDialog reads the front activity on a
 * background thread. doDisplayActivationDialog then passes that activity to the injected
 * activation handler on the UI thread. The reference field is volatile because the callbacks write
 * it on the main thread while the background method reads it.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadControllerImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * The offers session. It follows the application's activities to know which one is in front,
 * holding none of them alive.
 */
@EBean(scope = EBean.Scope.Singleton)
public class OfferPrivateSession {

    @Bean
    OfferDownloadControllerImpl offerDownloadController;
    @Bean
    Cache cache;
    @Bean(OfferActivationHandlerImpl.class)
    OfferActivationHandler offerActivationHandler;
    @Bean
    AnalyticsPostController analyticsPostController;

    private volatile WeakReference<Activity> activityInFront = new WeakReference<>(null);

    /**
     * The context must be the Application itself or the cast throws ClassCastException, and the
     * constructor never unregisters these callbacks.
     */
    public OfferPrivateSession(Context context) {
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so the last activity to resume is taken as
                // the front one.
                activityInFront = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Compared by identity, so a pause from an activity that is no longer in front,
                // such as one arriving after another activity has resumed, leaves the newer
                // reference in place.
                if (activityInFront.get() == activity) {
                    activityInFront = new WeakReference<>(null);
                }
            }

            // The remaining callbacks do nothing, because only resume and pause matter for
            // tracking the front activity.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Shows the offer's activation dialog over the activity in front; none is shown when no
     * activity is in front.
     */
    @Background
    public void displayActivationDialog(OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> activationData) {
        // Read once into a local, because a pause may clear the field between the check and the
        // use, and the strong local keeps the activity from being collected in the meantime.
        Activity activity = activityInFront.get();
        if (activity == null) {
            Log.w("OfferPrivateSession", "No activity in front to show the activation dialog over");
            return;
        }
        // The activity may have paused by the time the UI-thread call runs, and it is passed on
        // exactly as it was read here.
        doDisplayActivationDialog(activity, dialogType, offer, activationData);
    }

    @UiThread
    public void doDisplayActivationDialog(Activity activityForDialog, OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> activationData) {
        offerActivationHandler.displayActivationDialog(activityForDialog, dialogType, offer, activationData);
    }
}
