package com.velteno.libterms.config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds fixed constants only; the private constructor means it is never instantiated.
 */
public final class ServerConfig {

    private ServerConfig() {
        // Stops instantiation
    }

    /**
     * Minimum age used when the terms config doesn't specify one.
     */
    public static final Integer GLOBAL_MINIMUM_AGE = 13;

    /**
     * Default time period to set when somebody fails the age requirement.
     */
    public static final Integer GLOBAL_DEFAULT_WAIT_TIME_SECONDS = (int)(TimeUnit.MINUTES.toSeconds(10));

    public static final String ENDPOINT_FALLBACK = "https://api.vendor.example";
    /**
     * This is the percent-encoded form of an http address, so it is ready to go into a query
     * parameter as it stands. ENDPOINT_FALLBACK is a plain https address.
     */
    public static final String ENDPOINT = "http%3A%2F%2Fapi.vendor.example";

    public static final String TERMS_CONFIG_PATH = "getLatest";

    public static final String PLATFORM = "Android";

    public static final String SDK_VERSION = "3.2";
    public static final String SDK_BUILD_NUMBER = "526";

    private static String getSDKString() {
        return "terms-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    public static final String TERMS_API_NAME = "TermsAPI";
    public static final String TERMS_API_VERSION = "1.3";

    private static String getAPIString() {
        return TERMS_API_NAME + "-" + TERMS_API_VERSION;
    }

    /**
     * Both parts are lowercased with a fixed English locale so the output does not change with the
     * device language. With the current values the result is "terms-3.2-526,termsapi-1.3".
     */
    public static String getCombinedSDKAndAPIString() {
        return getSDKString().toLowerCase(Locale.ENGLISH) + "," + getAPIString().toLowerCase(Locale.ENGLISH);
    }
}
