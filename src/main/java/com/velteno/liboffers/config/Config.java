/*
 * Fixed version constants, which getSDKString joins into one label of the form
 * offers-version-build, for example offers-3.2-526.
 */
package com.velteno.liboffers.config;

/**
 * Holds fixed constants only.
 */
public final class Config {

    private Config() {
        // Stops instantiation
    }

    public static final String SDK_VERSION = "3.2";
    public static final String SDK_BUILD_NUMBER = "526";

    public static String getSDKString() {
        return "offers-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }
}
