/*
 * Runs the host app's side of both libraries under Robolectric and prints what each step gives. It
 * opens the terms screen with a custom label colour, sets an age and accepts. It then queues
 * telemetry hits on the analytics poster and flushes them to the log, and finally asks the offer
 * session for an activation dialog. All background work goes to one single-thread executor.
 * Submitting an empty task and waiting on it therefore returns only after every earlier background
 * task has finished, so each printout reads settled state.
 */
package com.velteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.session.OfferActivationHandler;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;
import com.velteno.liboffers.telemetry.AnalyticsPoster;


import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host app's part, under Robolectric: `mvn -B test -Dtest=Example` runs it and prints what
 * the two libraries do.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // @Background work runs on an executor that the example can wait on, so the printout is in order
        ExecutorService background = Executors.newSingleThreadExecutor();
        // This has to come before any call that schedules background work, so that the work lands
        // on the executor the example waits on.
        BackgroundExecutor.setExecutor(background);
        // Fetched first so that the session exists before the dialog request below; getInstance_
        // gives the same session each time for the app.
        OfferPrivateSession_ session = OfferPrivateSession_.getInstance_(app);

        System.out.println("== Terms screen");
        TermsUIConfig uiConfig = new TermsUIConfig();
        uiConfig.labelColor = Color.BLUE;
        // The observer fires on acceptance and reads the age the screen recorded for it, so its
        // line shows the chosen age.
        TermsActivityObservable.getInstance().addObserver((observable, event) -> System.out.println(
                "observer: " + event + ", age " + TermsActivityObservable.getInstance().getAgeOnAcceptance()));
        // The UI config travels as an integer list extra. setup() takes the activity through
        // create, start and resume, so its views are laid out before they are read.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, new Intent(app, TermsActivity.class)
                .putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList())).setup().get();
        TextView label = terms.findViewById(id(terms, "iAcceptLabel"));
        Button accept = terms.findViewById(id(terms, "acceptButton"));
        System.out.println("terms label: " + label.getText() + String.format(" (colour #%08X)", label.getCurrentTextColor()));
        System.out.println("buttons: " + accept.getText() + " / " + ((Button) terms.findViewById(id(terms, "declineButton"))).getText());
        // Accept starts disabled because the age gate has no age yet.
        System.out.println("accept enabled: " + accept.isEnabled());
        SeekBar age = terms.findViewById(id(terms, "ageSeekBar"));
        // 16 is above the minimum age of 13 that applies with no stored config, so the age text
        // shows 16 and accept becomes enabled.
        age.setProgress(16);
        System.out.println("age moved to " + ((TextView) terms.findViewById(id(terms, "ageSeekBarText"))).getText()
                + ", accept enabled: " + accept.isEnabled());
        // Accepting notifies the observer above and finishes the screen.
        accept.performClick();
        System.out.println("screen finishing: " + terms.isFinishing());

        System.out.println("== Telemetry");
        AnalyticsPostController_ controller = AnalyticsPostController_.getInstance_(app);
        // Arguments in order: account id, events on, page views on, no sample rate, app name, app
        // version.
        controller.setOfferConfig(new OfferConfig("UA-12345-1", true, true, null, "Space Game", "2.1"));
        // Setting the config schedules the tracker set-up as background work, and this empty task
        // waits for it; getPoster is only read after that.
        background.submit(() -> { }).get();
        AnalyticsPoster poster = controller.getPoster();
        HashMap<String, Object> data = new HashMap<>();
        data.put("index", 0);
        // This only queues the hit, and nothing reaches the log until flushEvents.
        poster.logDisplayEventForOffer(new Offer("Rocket Race", "B", "https://rocket.example", "rocket.png"), data);
        poster.logEmbedOpenForUrl("https://games.example/embed?id=7");
        poster.flushEvents();
        // The library logs each dispatched hit under its own tag, and the shadow log keeps those
        // lines for reading here.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag(GoogleAnalytics.LOG_TAG)) {
            System.out.println("hit: " + hit.msg);
        }

        System.out.println("== Offer activation");
        // A resumed activity has to be in front, or the session has nothing to show the dialog
        // over.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        session.displayActivationDialog(OfferActivationHandler.DialogType.APP_STORE,
                new Offer("Rocket Race", "B", "market://details?id=com.example.rocket", "rocket.png"), new HashMap<String, Object>());
        // Waits for the session's background call, then runs the main looper so the dialog it
        // posted is showing before it is read.
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog over " + host.getClass().getSimpleName() + ": " + shadowOf(dialog).getTitle() + " - "
                + shadowOf(dialog).getMessage() + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        // Stops the executor so that its thread can end once the example is done.
        background.shutdown();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier("velteno_" + name, "id", activity.getPackageName());
    }
}
