package com.velteno.libterms.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.DeviceUtils;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;
import com.velteno.libterms.utils.StringUtils;
import com.velteno.libterms.utils.TermsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Performs and displays the age verification and terms acceptance flow.
 */
public final class TermsActivity extends Activity implements Observer {
    /**
     * Log tag taken from the runtime class name, giving "TermsActivity".
     */
    private final String logTag = getClass().getSimpleName();
    private TermsUIConfig uiConfig;
    private final int criteriaNotMetDialogId = 1;
    private final int declineErrorDialogId = 2;
    private final int declineErrorNoTermsDialogId = 3;
    /**
     * Null means no lockdown has started. Otherwise it holds the wall-clock moment when the user
     * may try the age check again.
     */
    private Date lockdownExpiry;
    /**
     * Set when the criteria-not-met dialog is shown. onResume reads it to decide whether that
     * dialog must be dismissed.
     */
    private boolean lockdownDialogDisplayed = false;
    private SharedData sharedData;
    private static final String LOCK_DOWN_EXPIRY_TAG = "lockdownExpiryTime";
    private static final String LOCK_DOWN_DISPLAYED_TAG = "lockdownDialogWasDisplayed";
    private static final String UI_CONFIG_TAG = "termsUIConfig";

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Save state about whether the user has to wait 'x' minutes before trying again (for age)
        if (lockdownExpiry != null && lockdownExpiry.getTime() != 0) {
            bundle.putLong(LOCK_DOWN_EXPIRY_TAG, lockdownExpiry.getTime());
        }
        bundle.putBoolean(LOCK_DOWN_DISPLAYED_TAG, lockdownDialogDisplayed);
        if (uiConfig != null) {
            // The UI config is stored as an integer list so it can be rebuilt after the activity
            // is recreated, without the intent extra.
            bundle.putIntegerArrayList(UI_CONFIG_TAG, uiConfig.uiConfigAsArrayList());
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        restoreLockdownState(savedInstanceState);
    }

    /**
     * Both onCreate and onRestoreInstanceState call this, so it must stay idempotent. Keys that
     * are missing leave the current fields untouched.
     */
    private void restoreLockdownState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key reads as false, which means no lockdown dialog was shown.
            lockdownDialogDisplayed = savedInstanceState.getBoolean(LOCK_DOWN_DISPLAYED_TAG);

            if (savedInstanceState.containsKey(LOCK_DOWN_EXPIRY_TAG)){
                lockdownExpiry = new Date(savedInstanceState.getLong(LOCK_DOWN_EXPIRY_TAG));
            }

            if (savedInstanceState.containsKey(UI_CONFIG_TAG)){
                uiConfig = TermsUIConfig.uiConfigFromList(savedInstanceState.getIntegerArrayList(UI_CONFIG_TAG));
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen has no text input, so the keyboard is kept hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String package_name = this.getPackageName();
        // The layout is looked up by name in the resource package returned by getPackageName(),
        // not through a generated R id. The host app must therefore supply a layout named "terms".
        int terms_res_id = this.getBaseContext().getResources().getIdentifier("terms", "layout", package_name);

        // Triggers an exception if the resource wasn't found
        if (terms_res_id == 0) {
            throw new IllegalStateException("Failed to obtain terms layout resource (package " + package_name + ")");
        }

        // setContentView must run before any findViewByName call below, or every lookup returns
        // null.
        this.setContentView(terms_res_id);

        @SuppressWarnings({"AutoBoxing"})
        ArrayList<Integer> config = getIntent().getIntegerArrayListExtra("uiConfig");
        // A config passed in the intent takes priority. The loader is only tried when no config
        // arrived this way.
        if (config != null) {
            uiConfig = TermsUIConfig.uiConfigFromList(config);
        }

        setupButtonListeners();
        // Runs before applyUiConfig. The accept button's alpha may therefore be set on its default
        // background, before any custom background replaces it.
        updateAcceptButtonState();

        if (uiConfig == null) {
            uiConfig = TermsUiConfigLoader.load(this, package_name);
        }

        if (uiConfig != null) {
            applyUiConfig(uiConfig);
        }

        updateTermsAndAgeViews(getSharedData());

        // The observer is registered here and again in onRestart, and removed in onStop. Download
        // results that arrive while the activity is stopped are not delivered to it.
        TermsObservable.getInstance().addObserver(this);
        // Runs last so saved lockdown state and a saved UI config override whatever was loaded
        // from the intent.
        restoreLockdownState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TermsObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TermsObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isLockdownActive() && lockdownDialogDisplayed) {
            // Lockdown has expired while the dialog was still up, so it is closed. The user can
            // then try again.
            dismissDialog(criteriaNotMetDialogId);
        }

        // Re-evaluated on every resume, because shared data or the seek bar may have changed while
        // the activity was paused.
        updateAcceptButtonState();

        // Only applicable for API 21+
        hideSystemUi();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Only applicable for API 21+
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.LOLLIPOP)){
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

            // Lay out the content as if fullscreen
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public String getPackageName() {
        // Overridden so that every resource lookup by name in this class resolves against the
        // configured resource package.
        return getSharedData().getResourcePackageNameOrDefault();
    }

    /**
     * Every view id is prefixed with "velteno_". Returns null when no such id exists in the
     * resource package.
     */
    private View findViewByName(String name) {
        int id = this.getBaseContext().getResources().getIdentifier("velteno_" + name, "id", this.getPackageName());
        if (id != 0) {
            return this.findViewById(id);
        }

        return null;
    }

    /**
     * Same "velteno_" prefix as findViewByName. Returns null when the string resource is
     * missing.
     */
    private String getStringByName(String name) {
        int id = this.getBaseContext().getResources().getIdentifier("velteno_" + name, "string", this.getPackageName());
        if (id != 0) {
            return this.getString(id);
        }
        return null;
    }

    /**
     * Sets up click listeners for both buttons.
     */
    private void setupButtonListeners() {
        // Assign action listener for the Accept button.
        Button accept_button = (Button) findViewByName("acceptButton");

        // A null view here means the layout lacks the expected id. The error is logged with a hint
        // and then rethrown, so a broken resource set fails fast.
        try {
            accept_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onAcceptPressed();
                }
            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the accept button UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Assign action listener for the Reject/Decline button.
        Button decline_button = (Button) findViewByName("declineButton");

        try {
            decline_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onDeclinePressed();
                }

            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the decline button UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Reset the age text to zero
        final TextView ageSeekBarText = (TextView) findViewByName("ageSeekBarText");

        try {
            // Starting at "0" matters: an age of 0 is what keeps the accept button disabled while
            // the age gate is required.
            ageSeekBarText.setText("0");
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the age textfield UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        // Assign action listener for the seek bar.
        SeekBar seek_bar = (SeekBar)findViewByName("ageSeekBar");
        try {
            // The max is read once when the listener is attached. A later change to the seek bar's
            // max is not reflected in the "+" suffix.
            final int maxProgress = seek_bar.getMax();
            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The top value is shown with a "+" suffix. For example, with a max of 18,
                    // progress 18 displays as "18+".
                    if (progress >= maxProgress) {
                        ageSeekBarText.setText(progress + "+");
                    } else {
                        ageSeekBarText.setText(progress + "");
                    }

                    // Re-evaluate the accept button now that the age has changed
                    updateAcceptButtonState();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }
            });
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating the age seek bar UI component - is the Terms library res folder up-to-date?");
            throw e;
        }
    }

    private void updateAcceptButtonState() {
        Button acceptButton = (Button) findViewByName("acceptButton");

        // The age gate is required but no age has been entered yet
        boolean isAgeRequired = getAgeSeekBarValue() == 0 && getSharedData().getAgeGateRequired();

        try {
            acceptButton.setEnabled(!isAgeRequired);
            acceptButton.setFocusable(!isAgeRequired);


            // Grey out the button while no age has been entered
            int alpha_value;
            if (isAgeRequired) {
                // About 20% opacity (50 out of 255), giving a greyed-out look for the disabled
                // state.
                alpha_value = 50;
            } else {
                alpha_value = 255;
            }

            acceptButton.getBackground().setAlpha(alpha_value);
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
            throw e;
        }
    }


    private void updateTermsAndAgeViews(SharedData data) {

        if (data == null){
            throw new IllegalArgumentException("No shared data");
        }

        // The Boolean flags are unboxed below, so null is rejected here instead of causing a
        // NullPointerException.
        if (data.getTermAcceptanceRequired() == null){
            throw new IllegalArgumentException("No terms flag");
        }

        if (data.getAgeGateRequired() == null){
            throw new IllegalArgumentException("No age flag");
        }

        if (!data.getTermAcceptanceRequired() && !data.getAgeGateRequired()){
            // The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback
            throw new IllegalStateException("Can't show a dialog with neither the terms nor the age gate required. " +
                    "The dialog should only be activated in response to the ageVerificationPendingDialogDisplay() callback.");
        }

        // This reads the sharedData field directly, not getSharedData(). It relies on the caller
        // having already gone through getSharedData(), which is how both callers pass data.
        String terms_string = LocalisationResourceUtils.getTermsString(sharedData.getLastTermsConfig(), this.getApplicationContext(), this.getPackageName());

        // Assign the Terms of Service string to the TextView.
        final TextView text_view = (TextView) findViewByName("iAcceptLabel");
        try {
            text_view.setLinkTextColor(0xFF00FF99);
            text_view.setText(terms_string);
        } catch (NullPointerException e) {
            TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
            throw e;
        }

        Button acceptButton = (Button) findViewByName("acceptButton");
        Button declineButton = (Button) findViewByName("declineButton");

        if (data.getTermAcceptanceRequired()) {
            try {
                text_view.setVisibility(View.VISIBLE);

                // A missing string resource passes null to setText.
                acceptButton.setText(getStringByName("acceptButton"));

                declineButton.setText(getStringByName("declineButton"));
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        }
        else {

            try {
                text_view.setVisibility(View.GONE);

                acceptButton.setText(getStringByName("acceptButtonNoTerms"));

                declineButton.setText(getStringByName("declineButtonNoTerms"));
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        }

        TextView ageSeekBarText = (TextView) findViewByName("ageSeekBarText");
        SeekBar seek_bar = (SeekBar) findViewByName("ageSeekBar");
        TextView ageTextView = (TextView) findViewByName("ageLabelTextView");
        // The age label, seek bar and age text are shown or hidden together, so the gate is either
        // fully visible or fully absent.
        if (data.getAgeGateRequired()) {

            try {
                ageTextView.setVisibility(View.VISIBLE);
            seek_bar.setVisibility(View.VISIBLE);
            ageSeekBarText.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        } else {

            try {
                ageTextView.setVisibility(View.GONE);
            seek_bar.setVisibility(View.GONE);
            ageSeekBarText.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                TermsLog.e(logTag, "NullPointerException thrown updating a UI component - is the Terms library res folder up-to-date?");
                throw e;
            }
        }
    }

    private void applyUiConfig(TermsUIConfig uiConfig) {

        // Clears the window background so the custom activity background, or the layout beneath,
        // shows through.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button acceptButton = (Button) findViewByName("acceptButton");
        Button declineButton = (Button) findViewByName("declineButton");
        TextView ageLabel = (TextView) findViewByName("ageLabelTextView");
        TextView termsLabel = (TextView) findViewByName("iAcceptLabel");
        LinearLayout mainLayout = (LinearLayout) findViewByName("mainLayout");
        TextView ageSeekBarText = (TextView) findViewByName("ageSeekBarText");


        SeekBar seek_bar = (SeekBar) findViewByName("ageSeekBar");

        // Every field of the UI config is optional. A null field leaves the layout's default in
        // place.
        if (uiConfig.ageSeekBarTextBackgroundImage != null) {
            ageSeekBarText.setBackgroundResource(uiConfig.ageSeekBarTextBackgroundImage);
        }

        if (uiConfig.ageSeekBarThumbImage != null) {
            seek_bar.setThumb(GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.ageSeekBarThumbImage));
        }

        if (uiConfig.ageSeekBarProgressImage != null) {
            seek_bar.setProgressDrawable(getResources().getDrawable(uiConfig.ageSeekBarProgressImage));
        }

        if (uiConfig.acceptButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(acceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.acceptButtonBackgroundImage));
        }

        if (uiConfig.declineButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(declineButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.declineButtonBackgroundImage));
        }

        if (uiConfig.labelColor != null) {
            ageLabel.setTextColor(uiConfig.labelColor.intValue());
            termsLabel.setTextColor(uiConfig.labelColor.intValue());
        }

        if (uiConfig.linkTextColor != null) {
            termsLabel.setLinkTextColor(uiConfig.linkTextColor.intValue());
        }

        if (uiConfig.acceptButtonTextColor != null) {
            acceptButton.setTextColor(uiConfig.acceptButtonTextColor.intValue());
        }

        if (uiConfig.declineButtonTextColor != null) {
            declineButton.setTextColor(uiConfig.declineButtonTextColor.intValue());
        }

        if (uiConfig.ageSeekBarTextColor != null) {
            ageSeekBarText.setTextColor(uiConfig.ageSeekBarTextColor.intValue());
        }

        if (uiConfig.activityBackgroundImage != null) {
            GraphicsUtils.setBackground(mainLayout, GraphicsUtils.createStateListDrawableForButtonUsingResource(this.getBaseContext(), uiConfig.activityBackgroundImage));
        }
    }

    /**
     * Obtains the age from the seekbar widget.
     */
    private Integer getAgeSeekBarValue() {
        int age = 0;


        TextView ageSeekBarText = (TextView) findViewByName("ageSeekBarText");
        // A blank age text counts as age 0, whatever the seek bar position is.
        if (ageSeekBarText != null && ageSeekBarText.getText() != null && !StringUtils.isBlank(ageSeekBarText.getText().toString())) {
            try {
                SeekBar seek_bar = (SeekBar) findViewByName("ageSeekBar");
                age = seek_bar.getProgress();
            } catch (NullPointerException e) {
                // A missing seek bar also yields 0, which keeps the age gate closed.
                return 0;
            }
        }

        return age;
    }

    private void startLockdown()
    {
        // Age failed - set the remaining lockdown time.
        Integer lockDownTimeSeconds = ServerConfig.GLOBAL_DEFAULT_WAIT_TIME_SECONDS;

        TermsConfig lastConfig = getSharedData().getLastTermsConfig();

        if (lastConfig != null && lastConfig.getAgeFailureWaitTime() != null) {
            lockDownTimeSeconds = getSharedData().getLastTermsConfig().getAgeFailureWaitTime();
        }

        lockdownExpiry = new Date();

        // Setting the new time on the existing date object
        lockdownExpiry.setTime(lockdownExpiry.getTime() + TimeUnit.SECONDS.toMillis(lockDownTimeSeconds));
    }

    private boolean isLockdownActive()
    {
        // Compared against wall-clock time, so changing the device clock shortens or extends the
        // lockdown.
        return lockdownExpiry != null && lockdownExpiry.getTime() > new Date().getTime();
    }

    /**
     * Called when the accept button is pressed in the TermsActivity.
     */
    private void onAcceptPressed() {
        // Check the entered age against the age requirement
        Integer age = getAgeSeekBarValue();
        if (isAgeRequirementMet()) {
            TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
            TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
            finish();
        } else {
            // When passing under age is allowed, a failed age check is still reported as an
            // acceptance, together with the entered age.
            if (getSharedData().getCanPassUnderAge()) {
                TermsActivityObservable.getInstance().setAgeOnAcceptance(age);
                TermsActivityObservable.getInstance().notifyEvent(TermsActivityObservable.Events.DIALOG_ACCEPT_WAS_PRESSED);
                finish();
            } else {
                // The lockdown starts and its flag is set before showDialog, so the state is in
                // place if the activity is saved while the dialog is open.
                startLockdown();
                lockdownDialogDisplayed = true;
                showDialog(criteriaNotMetDialogId);
            }
        }
    }

    private void onDeclinePressed() {
        if (getSharedData().getTermAcceptanceRequired()){
            showDialog(declineErrorDialogId);
        }else {
            showDialog(declineErrorNoTermsDialogId);
        }
    }

    /**
     * Back never closes this screen. It sends the user to the home screen instead, leaving the
     * terms activity in place.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // If the "termstheme" style is missing, the id is 0 and is passed on as the theme as it
        // stands.
        int theme = this.getBaseContext().getResources().getIdentifier("termstheme", "style", this.getPackageName());
        TermsDialog dialog = null;
        switch(id){
            case criteriaNotMetDialogId:
                dialog = new TermsDialog(this, theme, uiConfig, this.getPackageName());
                dialog.setDescription(getStringByName("criteriaNotMetDescription"));
                // Not cancelable, so the only way out is the lockdown ending (see onResume) or
                // leaving via back or home.
                dialog.setCancelable(false);
                // Swallow menu and search keys; back sends the user to the home screen
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean result = false;
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                            // Menu and search are consumed. Back returns false after launching
                            // home, so the dialog still receives the key as well.
                            result = true;
                        }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                        return result;
                    }
                });
                break;
            case declineErrorDialogId:
                dialog = new TermsDialog(this, theme, uiConfig, this.getPackageName());
                dialog.setDescription(getStringByName("declineErrorDescription"));
                dialog.setButtonText(getStringByName("declineErrorButton"));

                break;
            case declineErrorNoTermsDialogId:
                dialog = new TermsDialog(this, theme, uiConfig, this.getPackageName());
                dialog.setDescription(getStringByName("declineErrorDescriptionNoTerms"));
                dialog.setButtonText(getStringByName("declineErrorButton"));

                break;
        }

        // Unknown ids return null.
        return dialog;
    }

    @Override
    public void update(Observable observable, Object eventData) {
        TermsObservable termsObservable = (TermsObservable)observable;
        // The cast assumes only TermsObservable events reach this observer. Events other than
        // TERMS_DOWNLOAD_FINISHED are ignored.
        switch ((TermsObservable.Events) eventData) {
            case TERMS_DOWNLOAD_FINISHED:
                if (termsObservable.downloadWasSuccessful()) {
                    // Reload preference data and refresh view text
                    getSharedData().loadStoredConfig();
                    updateTermsAndAgeViews(getSharedData());
                }
                break;
        }
    }


    private boolean isAgeRequirementMet(){
        // When no age gate is required, the requirement always counts as met.
        boolean result = true;

        if (getSharedData().getAgeGateRequired()) {
            // -1 marks "not provided" in the terms config. A configured age of -1 would therefore
            // also fall back to the global minimum.
            Integer ageRequired = -1;
            if (getSharedData().getLastTermsConfig() != null && getSharedData().getLastTermsConfig().getAgeRequired() != null) {
                ageRequired = getSharedData().getLastTermsConfig().getAgeRequired();
            }

            // Use the ageRequired value if provided, otherwise use the global minimum age
            int ageCutOff = ServerConfig.GLOBAL_MINIMUM_AGE;
            if (ageRequired != -1){
                ageCutOff = ageRequired;
            }

            // Grab the value
            Integer age = getAgeSeekBarValue();
            // Inclusive comparison: with a cutoff of 13, an age of 13 passes and 12 fails.
            result = age >= ageCutOff;
        }

        return result;
    }

    /**
     * Created lazily on first use and loaded from stored config once. Later refreshes go through
     * loadStoredConfig explicitly.
     */
    private SharedData getSharedData(){
        if (sharedData == null){
            sharedData = new SharedData(this.getApplicationContext());
            sharedData.loadStoredConfig();
        }

        return sharedData;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // One-shot layout listener that unregisters itself
        final View scrollView = findViewByName("scrollView");

        // Throws a NullPointerException if the layout has no "scrollView" id.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so it runs at most once
                // per configuration change.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

}
