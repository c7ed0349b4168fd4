package com.velteno.liboffers.session;

import android.app.Activity;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

public interface OfferActivationHandler {

    /**
     * Selects which of the two activation messages the dialog shows.
     */
    enum DialogType {
        APP_STORE,
        WEB_PAGE
    }

    /**
     * Shows the offer's activation dialog over the activity; main thread only.
     */
    void displayActivationDialog(Activity activity, DialogType dialogType, Offer offer, HashMap<String, Object> activationData);
}
