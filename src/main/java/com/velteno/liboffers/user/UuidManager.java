package com.velteno.liboffers.user;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class UuidManager {

    @RootContext
    Context context;

    /**
     * The advertising id from Google Play services, or null when it can't be had. May block, so
     * it is not for the main thread.
     */
    public String advertisingIdentifier() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            // Every Exception from the lookup becomes null; Errors still propagate.
            return null;
        }
    }
}
