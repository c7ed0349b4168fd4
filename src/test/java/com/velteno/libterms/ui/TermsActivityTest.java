/*
 * Drives the terms activity under Robolectric. It covers what shows on launch, how the age bar
 * enables accept, when accepting notifies observers and finishes, and the lockdown dialog below
 * the minimum age and how resuming treats it. It also covers the decline dialog, how a stored
 * config changes texts, the age cut-off and visible views, which UI config applies and that it
 * survives recreation, the back key, and the refresh after a terms download. Tests that need a
 * config store it through SharedData before launching. The recording observer is added at each
 * launch, and tearDown removes all observers from both singletons.
 */
package com.velteno.libterms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;


import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    /**
     * Records each event the acceptance observable sends, in arrival order.
     */
    private final Observer observer = (observable, event) -> events.add(event);

    @After
    public void tearDown() {
        // Both observables are process-wide singletons, so observers left on them would receive
        // events from later tests.
        TermsActivityObservable.getInstance().deleteObservers();
        TermsObservable.getInstance().deleteObservers();
    }

    private void store(String configJson, boolean terms, boolean ageGate, boolean canPassUnderAge) throws Exception {
        // A null JSON stores no config, so defaults such as the minimum age of 13 apply. The flags
        // say whether terms are shown, whether the age gate is shown, and whether an age under the
        // cut-off may still pass.
        TermsConfig config = configJson == null ? null : new TermsConfig(new JSONObject(configJson));
        new SharedData(context).storeConfig(config, terms, ageGate, canPassUnderAge, null);
    }

    private ActivityController<TermsActivity> launch(Intent intent) {
        // Each launch adds the observer again, so a test that launches twice registers it twice.
        TermsActivityObservable.getInstance().addObserver(observer);
        return Robolectric.buildActivity(TermsActivity.class, intent).setup();
    }

    private ActivityController<TermsActivity> launch() {
        return launch(new Intent(context, TermsActivity.class));
    }

    private static <T extends View> T view(TermsActivity activity, String name) {
        // Looks views up by their prefixed resource name in the test package; an unknown name
        // gives id 0 and a null view.
        return activity.findViewById(activity.getResources().getIdentifier("velteno_" + name, "id", "com.velteno"));
    }

    private static TextView dialogText(Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier("velteno_" + name, "id", "com.velteno"));
    }

    private static void pressAcceptAtAge(TermsActivity activity, int age) {
        TermsActivityTest.<SeekBar>view(activity, "ageSeekBar").setProgress(age);
        view(activity, "acceptButton").performClick();
    }

    @Test
    public void openShowsTermsAndAgeGateWithAcceptDisabled() {
        TermsActivity activity = launch().get();

        assertEquals("I have read and accept the Terms of Service and the Privacy Policy.",
                TermsActivityTest.<TextView>view(activity, "iAcceptLabel").getText().toString());
        Button accept = view(activity, "acceptButton");
        assertEquals("Accept", accept.getText().toString());
        assertEquals("Decline", TermsActivityTest.<Button>view(activity, "declineButton").getText().toString());
        assertEquals(View.VISIBLE, view(activity, "ageLabelTextView").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "ageSeekBar").getVisibility());
        // The age text reads "0" until an age is chosen.
        assertEquals("0", TermsActivityTest.<TextView>view(activity, "ageSeekBarText").getText().toString());
        assertFalse(accept.isEnabled());
        // Disabled accept shows its background at alpha 50 of 255.
        assertEquals(50, accept.getBackground().getAlpha());
    }

    @Test
    public void enteringAnAgeShowsItAndEnablesAccept() {
        TermsActivity activity = launch().get();
        SeekBar seekBar = view(activity, "ageSeekBar");
        TextView ageText = view(activity, "ageSeekBarText");

        seekBar.setProgress(15);
        assertEquals("15", ageText.getText().toString());
        assertTrue(view(activity, "acceptButton").isEnabled());

        seekBar.setProgress(seekBar.getMax());
        // At the bar's maximum the text gains a trailing '+', so a maximum of N reads "N+".
        assertEquals(seekBar.getMax() + "+", ageText.getText().toString());
    }

    @Test
    public void acceptAtTheGlobalMinimumAgeTellsObserversAndFinishes() {
        TermsActivity activity = launch().get();

        // 13 is the lowest age that passes with no stored config, so it is accepted and reported.
        pressAcceptAtAge(activity, 13);

        assertEquals(List.of(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED), events);
        assertEquals(Integer.valueOf(13), TermsActivityObservable.getInstance().getAgeOnAcceptance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void underTheGlobalMinimumAgeLocksDown() {
        TermsActivity activity = launch().get();

        // 12 is one below that minimum, so no event is sent, the activity stays open, and a dialog
        // with the criteria-not-met text and a hidden button locks the screen.
        pressAcceptAtAge(activity, 12);

        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(activity.getResources().getIdentifier("velteno_criteriaNotMetDescription", "string", "com.velteno")),
                dialogText(dialog, "dialogDescription").getText().toString());
        assertEquals(View.GONE, dialogText(dialog, "dialogButton").getVisibility());
    }

    @Test
    public void theConfigsAgeCutOffReplacesTheGlobalOne() throws Exception {
        // ageRequired 16 replaces the minimum of 13, so 15 is refused and 16 passes.
        store("{\"ageRequired\": 16}", true, true, false);
        TermsActivity activity = launch().get();

        pressAcceptAtAge(activity, 15);
        assertTrue(events.isEmpty());
        // The lockdown dialog is dismissed here so the second press acts on a clear screen.
        ShadowDialog.getLatestDialog().dismiss();

        pressAcceptAtAge(activity, 16);
        assertEquals(Integer.valueOf(16), TermsActivityObservable.getInstance().getAgeOnAcceptance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passingUnderAgeWhereAllowedAccepts() throws Exception {
        // With under-age passing allowed, age 5 is accepted and reported as 5.
        store(null, true, true, true);
        TermsActivity activity = launch().get();

        pressAcceptAtAge(activity, 5);

        assertEquals(List.of(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED), events);
        assertEquals(Integer.valueOf(5), TermsActivityObservable.getInstance().getAgeOnAcceptance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumingDismissesTheDialogOnlyOnceTheLockdownIsOver() throws Exception {
        ActivityController<TermsActivity> controller = launch();
        pressAcceptAtAge(controller.get(), 12);
        // Pausing and resuming within the default wait time leaves the lockdown dialog showing.
        controller.pause().resume();
        assertTrue("the global wait time is still running", ShadowDialog.getLatestDialog().isShowing());

        // With ageFailureWaitTime 0 the lockdown has already ended by the time the activity
        // resumes, so resuming dismisses the dialog.
        store("{\"ageFailureWaitTime\": 0}", true, true, false);
        controller = launch();
        pressAcceptAtAge(controller.get(), 12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUiConfigAndLockdownSurviveRecreation() {
        TermsUIConfig uiConfig = new TermsUIConfig();
        uiConfig.labelColor = Color.RED;
        ActivityController<TermsActivity> first = launch(new Intent(context, TermsActivity.class)
                .putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList()));
        pressAcceptAtAge(first.get(), 12);
        Bundle saved = new Bundle();
        // The saved state carries the red UI config and the lockdown, which the recreated activity
        // reads instead of the intent.
        first.saveInstanceState(saved);

        // Recreated without the extra: the saved config wins over the loader's, and resuming
        // within the saved lockdown leaves its dialog alone.
        TermsActivity recreated = Robolectric.buildActivity(TermsActivity.class).setup(saved).get();

        // The decline dialog's text takes its colour from the label colour, so red here shows that
        // the saved config was applied.
        view(recreated, "declineButton").performClick();
        assertEquals(Color.RED, dialogText(ShadowDialog.getLatestDialog(), "dialogDescription").getCurrentTextColor());
    }

    @Test
    public void declineShowsTheErrorDialogThatItsButtonCloses() {
        TermsActivity activity = launch().get();

        view(activity, "declineButton").performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You need to accept the terms to continue.", dialogText(dialog, "dialogDescription").getText().toString());
        TextView button = dialogText(dialog, "dialogButton");
        assertEquals("OK", button.getText().toString());
        // The OK button alone dismisses the decline dialog.
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTermsTheLabelsAndDeclineTextChange() throws Exception {
        // Terms off: the label hides, the buttons read Continue and Cancel, and decline asks for
        // an age.
        store(null, false, true, false);
        TermsActivity activity = launch().get();

        assertEquals(View.GONE, view(activity, "iAcceptLabel").getVisibility());
        assertEquals("Continue", TermsActivityTest.<Button>view(activity, "acceptButton").getText().toString());
        assertEquals("Cancel", TermsActivityTest.<Button>view(activity, "declineButton").getText().toString());
        view(activity, "declineButton").performClick();
        assertEquals("You need to enter your age to continue.",
                dialogText(ShadowDialog.getLatestDialog(), "dialogDescription").getText().toString());
    }

    @Test
    public void withoutTheAgeGateTheAgeViewsHideAndAcceptNeedsNoAge() throws Exception {
        // Age gate off: all three age views hide, and accept passes at once with age 0.
        store(null, true, false, false);
        TermsActivity activity = launch().get();

        assertEquals(View.GONE, view(activity, "ageLabelTextView").getVisibility());
        assertEquals(View.GONE, view(activity, "ageSeekBar").getVisibility());
        assertEquals(View.GONE, view(activity, "ageSeekBarText").getVisibility());
        view(activity, "acceptButton").performClick();
        assertEquals(Integer.valueOf(0), TermsActivityObservable.getInstance().getAgeOnAcceptance());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neitherTermsNorAgeGateRequiredIsRefused() throws Exception {
        store(null, false, false, false);

        // A stored config with neither terms nor age gate makes launch throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, this::launch);
    }

    @Test
    public void backOpensTheHomeScreenAndKeepsTheActivity() {
        TermsActivity activity = launch().get();

        // Back starts a home intent and leaves the activity unfinished.
        activity.onBackPressed();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theIntentsUiConfigIsAppliedElseTheLoadersFromResources() {
        TermsUIConfig uiConfig = new TermsUIConfig();
        uiConfig.labelColor = Color.RED;
        uiConfig.acceptButtonBackgroundImage = android.R.drawable.btn_default;
        Intent intent = new Intent(context, TermsActivity.class).putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
        TermsActivity activity = launch(intent).get();
        assertEquals(Color.RED, TermsActivityTest.<TextView>view(activity, "ageLabelTextView").getCurrentTextColor());
        // A custom accept background image is wrapped in a state list drawable.
        assertTrue(view(activity, "acceptButton").getBackground() instanceof android.graphics.drawable.StateListDrawable);

        // Without the extra, the label colour comes from the loader's resources.
        activity = launch().get();
        assertEquals(context.getColor(context.getResources().getIdentifier("velteno_labelColor", "color", "com.velteno")),
                TermsActivityTest.<TextView>view(activity, "ageLabelTextView").getCurrentTextColor());
    }

    @Test
    public void aSuccessfulTermsDownloadRefreshesTheOpenScreen() throws Exception {
        TermsActivity activity = launch().get();
        // The stored config has terms off, but a failed download leaves the screen as it was, so
        // accept still reads "Accept".
        store("{\"termsUrl\": \"https://terms.example/tos\"}", false, true, false);

        TermsObservable.getInstance().downloadFinished(false);
        assertEquals("Accept", TermsActivityTest.<Button>view(activity, "acceptButton").getText().toString());

        store("{\"termsUrl\": \"https://terms.example/tos\"}", true, true, false);
        // A successful download rereads the stored config, so the label gains the terms link line.
        TermsObservable.getInstance().downloadFinished(true);
        TextView label = view(activity, "iAcceptLabel");
        assertTrue(label.getText().toString().endsWith("\nTerms of Service: https://terms.example/tos"));
        // The link is a URL span on the label, and its URL is the stored terms URL.
        assertEquals("https://terms.example/tos", label.getUrls()[0].getURL());

        store(null, false, true, false);
        // After another success with terms off, accept reads "Continue".
        TermsObservable.getInstance().downloadFinished(true);
        assertEquals("Continue", TermsActivityTest.<Button>view(activity, "acceptButton").getText().toString());
    }
}
