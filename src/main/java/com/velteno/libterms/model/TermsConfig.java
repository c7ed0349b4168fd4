package com.velteno.libterms.model;

import org.json.JSONObject;

/**
 * The terms config as downloaded: a JSON object, kept as it is. Absent values read as null.
 */
public class TermsConfig {

    private static final String AGE_REQUIRED = "ageRequired";
    private static final String AGE_FAILURE_WAIT_TIME = "ageFailureWaitTime";
    private static final String TERMS_URL = "termsUrl";
    private static final String PRIVACY_URL = "privacyUrl";

    private final JSONObject json;

    public TermsConfig(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public Integer getAgeRequired() {
        return getInteger(AGE_REQUIRED);
    }

    /**
     * Seconds a user who failed the age check waits before trying again.
     */
    public Integer getAgeFailureWaitTime() {
        return getInteger(AGE_FAILURE_WAIT_TIME);
    }

    public String getTermsUrl() {
        // isNull is true for a missing key and for a JSON null, so both read as null.
        return json.isNull(TERMS_URL) ? null : json.optString(TERMS_URL);
    }

    public String getPrivacyUrl() {
        return json.isNull(PRIVACY_URL) ? null : json.optString(PRIVACY_URL);
    }

    private Integer getInteger(String key) {
        // A string such as "18" is coerced to 18; a present value that is not a number gives 0,
        // not null.
        return json.isNull(key) ? null : Integer.valueOf(json.optInt(key));
    }
}
