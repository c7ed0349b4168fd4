/*
 * Stand-in for Google Play services' advertising-id client. There are no Play services here, so
 * getAdvertisingIdInfo fails as it does on a device without them, unless a test's own call to
 * setAdvertisingIdForTest has given an id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    private static volatile String testAdvertisingId;

    public static void setAdvertisingIdForTest(String advertisingId) {
        testAdvertisingId = advertisingId;
    }

    /**
     * Unlike Play services, this stub never rejects a main-thread call.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String advertisingId = testAdvertisingId;
        if (advertisingId == null) {
            throw new IOException("Google Play services is not available");
        }
        return new Info(advertisingId);
    }

    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
