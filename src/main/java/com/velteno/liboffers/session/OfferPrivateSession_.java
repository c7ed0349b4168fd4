/*
 * Keeps one process-wide OfferPrivateSession and moves two of its calls onto specific threads. The
 * first getInstance_ call builds the object from the application context, fills the inherited
 * collaborator fields in init_, and stores it; later calls return that same object and ignore
 * their context argument. doDisplayActivationDialog is posted to the main looper, so the inherited
 * dialog code runs on the UI thread. displayActivationDialog instead runs on BackgroundExecutor,
 * and any throwable from it goes to the default uncaught-exception handler.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferPrivateSession_
    extends OfferPrivateSession
{

    private Context context_;
    private Handler handler_;
    /**
     * Set once by the first getInstance_ call and returned unchanged by every later call.
     */
    private static OfferPrivateSession_ instance_;

    private OfferPrivateSession_(Context context) {
        super(context);
        // Bound to the main looper, so runnables posted here run on the UI thread whichever thread
        // built the session.
        handler_ = new Handler(Looper.getMainLooper());
        context_ = context;
    }

    public static OfferPrivateSession_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped out for null while the instance is built and
            // initialised, and restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, not the caller's context, so the long-lived
            // instance does not hold an Activity.
            instance_ = new OfferPrivateSession_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        offerDownloadController = OfferDownloadControllerImpl_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
        offerActivationHandler = OfferActivationHandlerImpl_.getInstance_(context_);
        analyticsPostController = AnalyticsPostController_.getInstance_(context_);
    }

    @Override
    public void doDisplayActivationDialog(final Activity activityForDialog, final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> activationData) {
        // Returns at once; the inherited dialog code runs later on the main thread with the
        // captured arguments.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OfferPrivateSession_.super.doDisplayActivationDialog(activityForDialog, dialogType, offer, activationData);
            }
        }
        );
    }

    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> activationData) {
        // The inherited work runs off the caller's thread, so this method returns before it
        // finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    OfferPrivateSession_.super.displayActivationDialog(dialogType, offer, activationData);
                } catch (Throwable e) {
                    // Errors are handed to the default handler because the background task has no
                    // caller to pass them back to.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
