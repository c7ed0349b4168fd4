/*
 * Checks the offer session's activation dialog. The dialog is requested through a background call
 * and appears over whichever activity is resumed, with a message that depends on the dialog type.
 * Its positive button starts a view intent for the offer URL from that activity, and its negative
 * button only closes it. Once no activity is resumed, a request shows nothing new. The session is
 * a single instance per app.
 */
package com.velteno.liboffers.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.velteno.liboffers.model.Offer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class OfferPrivateSessionTest {

    /**
     * With only one thread, one empty task submitted after the session call waits for all
     * background work queued before it.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Offer offer = new Offer("Space Game", "B", "market://details?id=com.example.space", "icon0.png");

    /**
     * Asks the session from a background call, as a host would, and lets the main thread run.
     */
    private AlertDialog display(OfferPrivateSession_ session, OfferActivationHandler.DialogType type) throws Exception {
        session.displayActivationDialog(type, offer, new HashMap<String, Object>());
        // The empty task can only run after the session's background call, so get() returns once
        // that call has posted its work to the main thread.
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns the latest dialog overall, so a request that shows nothing hands back the
        // previous dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theActivationDialogShowsOverTheActivityInFrontAndOpensTheOffer() throws Exception {
        BackgroundExecutor.setExecutor(background);
        OfferPrivateSession_ session = OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication());
        // A second lookup returns the very same session.
        assertSame(session, OfferPrivateSession_.getInstance_(RuntimeEnvironment.getApplication()));
        // setup() resumes the host, so it is the activity in front when the dialog is requested.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

        AlertDialog storeDialog = display(session, OfferActivationHandler.DialogType.APP_STORE);
        assertEquals("Open Space Game in the store?", shadowOf(storeDialog).getMessage().toString());
        storeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view intent is started from the host activity, the one the dialog showed over.
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(offer.getUrl(), opened.getDataString());

        AlertDialog webDialog = display(session, OfferActivationHandler.DialogType.WEB_PAGE);
        assertEquals("Open the web page of Space Game?", shadowOf(webDialog).getMessage().toString());
        webDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(webDialog.isShowing());
        // Declining starts nothing.
        assertNull(shadowOf(host.get()).getNextStartedActivity());

        // After the pause no activity is in front, so the latest dialog is still the web dialog.
        host.pause();
        assertSame("no activity in front, no dialog", webDialog, display(session, OfferActivationHandler.DialogType.WEB_PAGE));
        background.shutdown();
    }
}
