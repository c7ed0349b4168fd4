/*
 * Caches the terms state in memory and persists it in a private SharedPreferences file. The
 * getters only return what loadStoredConfig last read. Before the first load, they give null for
 * both Boolean flags and the config, false for canPassUnderAge, and the app's own package name.
 */
package com.velteno.libterms.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.TermsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terms state kept in the app's SharedPreferences. With nothing stored it answers for a new
 * user: terms and age gate required, no passing under age, no config.
 */
public class SharedData {

    /**
     * Names the private preferences file that holds all the keys below; renaming it or any key
     * leaves what was stored before unread.
     */
    private static final String PREFERENCES_NAME = "velteno_terms";
    private static final String TERMS_CONFIG_KEY = "termsConfig";
    private static final String TERM_ACCEPTANCE_REQUIRED_KEY = "termAcceptanceRequired";
    private static final String AGE_GATE_REQUIRED_KEY = "ageGateRequired";
    private static final String CAN_PASS_UNDER_AGE_KEY = "canPassUnderAge";
    private static final String RESOURCE_PACKAGE_NAME_KEY = "resourcePackageName";

    private final Context context;
    private TermsConfig lastTermsConfig;
    /**
     * Boxed and null until loadStoredConfig runs, which lets a caller tell "not loaded" apart from
     * false.
     */
    private Boolean termAcceptanceRequired;
    private Boolean ageGateRequired;
    private boolean canPassUnderAge;
    private String resourcePackageName;

    public SharedData(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call rereads every key and replaces the values in memory, so it also picks up what
     * storeConfig wrote from this or another instance.
     */
    public void loadStoredConfig() {
        SharedPreferences preferences = getPreferences();
        termAcceptanceRequired = preferences.getBoolean(TERM_ACCEPTANCE_REQUIRED_KEY, true);
        ageGateRequired = preferences.getBoolean(AGE_GATE_REQUIRED_KEY, true);
        canPassUnderAge = preferences.getBoolean(CAN_PASS_UNDER_AGE_KEY, false);
        resourcePackageName = preferences.getString(RESOURCE_PACKAGE_NAME_KEY, null);
        // Cleared first, so that a missing or unparsable stored config leaves null instead of a
        // value from an earlier load.
        lastTermsConfig = null;
        String json = preferences.getString(TERMS_CONFIG_KEY, null);
        if (json != null) {
            try {
                lastTermsConfig = new TermsConfig(new JSONObject(json));
            } catch (JSONException e) {
                // A stored string that is not JSON is logged and treated as absent, and the other
                // values loaded above are kept.
                TermsLog.e("SharedData", "Stored terms config is not JSON: " + e.getMessage());
            }
        }
    }

    /**
     * Stores what a terms download found; a null config or package name removes the stored one.
     * Readers see it after their next loadStoredConfig.
     */
    public void storeConfig(TermsConfig config, boolean termAcceptanceRequired, boolean ageGateRequired,
                            boolean canPassUnderAge, String resourcePackageName) {
        // All five values go into one edit, so they are saved together; commit writes
        // synchronously before it returns.
        getPreferences().edit()
                .putString(TERMS_CONFIG_KEY, config == null ? null : config.toJson().toString())
                .putBoolean(TERM_ACCEPTANCE_REQUIRED_KEY, termAcceptanceRequired)
                .putBoolean(AGE_GATE_REQUIRED_KEY, ageGateRequired)
                .putBoolean(CAN_PASS_UNDER_AGE_KEY, canPassUnderAge)
                .putString(RESOURCE_PACKAGE_NAME_KEY, resourcePackageName)
                .commit();
    }

    public Boolean getTermAcceptanceRequired() {
        return termAcceptanceRequired;
    }

    public Boolean getAgeGateRequired() {
        return ageGateRequired;
    }

    public boolean getCanPassUnderAge() {
        return canPassUnderAge;
    }

    public TermsConfig getLastTermsConfig() {
        return lastTermsConfig;
    }

    public String getResourcePackageNameOrDefault() {
        // Falls back to the app's own package when none was stored or loadStoredConfig has not
        // run; for example, a stored null returns context.getPackageName().
        return resourcePackageName != null ? resourcePackageName : context.getPackageName();
    }
}
