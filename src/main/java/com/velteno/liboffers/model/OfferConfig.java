/*
 * Immutable carrier of the telemetry settings from the offers config: the constructor sets every
 * value once, and each getter returns it as given.
 */
package com.velteno.liboffers.model;

/**
 * The telemetry part of the offers config.
 */
public class OfferConfig {

    /**
     * Stored as passed, with no check for null or blank.
     */
    private final String googleAccount;
    /**
     * The event flag and the page-view flag are independent, and neither can change once the
     * object is built.
     */
    private final boolean googleEventsEnabled;
    private final boolean googlePageViewsEnabled;
    /**
     * Boxed so that an absent value can be held as null.
     */
    private final Double telemetryThrottle;
    private final String gameName;
    private final String webAppVersion;

    /**
     * Takes every value as given with no checks, so any reference argument may be null.
     */
    public OfferConfig(String googleAccount, boolean googleEventsEnabled, boolean googlePageViewsEnabled,
                       Double telemetryThrottle, String gameName, String webAppVersion) {
        this.googleAccount = googleAccount;
        this.googleEventsEnabled = googleEventsEnabled;
        this.googlePageViewsEnabled = googlePageViewsEnabled;
        this.telemetryThrottle = telemetryThrottle;
        this.gameName = gameName;
        this.webAppVersion = webAppVersion;
    }

    public String getGoogleAccount() {
        return googleAccount;
    }

    public boolean telemetryStreamsGoogleEventsEnabled() {
        return googleEventsEnabled;
    }

    public boolean telemetryStreamsGooglePageViewsEnabled() {
        return googlePageViewsEnabled;
    }

    /**
     * The sample rate in percent; null or zero keeps the library's default.
     */
    public Double getTelemetryThrottle() {
        // Returns the boxed value itself, so a caller that unboxes it must first check for null.
        return telemetryThrottle;
    }

    public String getGameName() {
        return gameName;
    }

    public String getWebAppVersion() {
        return webAppVersion;
    }
}
