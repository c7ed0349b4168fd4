/*
 * A telemetry destination that receives offer lifecycle, interstitial, embed, session-start and
 * purchase events, plus a flush. Each poster reports whether a given offers config turns it on,
 * and AnalyticsPosterProxy uses that answer to decide which posters get each call.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.HashMap;

/**
 * A telemetry destination for offer, embed, session and conversion events.
 */
public interface AnalyticsPoster {

    /**
     * AnalyticsPosterProxy asks this before every forwarded call, so the answer can differ from
     * one event to the next.
     */
    boolean isActivatedByOfferConfig(OfferConfig config);

    void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data);

    void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data);

    void logCloseEventForOffer(Offer offer, HashMap<String, Object> data);

    void logActivateEventForOffer(Offer offer, HashMap<String, Object> data);

    void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data);

    void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data);

    void logEmbedOpenForUrl(String url);

    void logEmbedCloseForUrl(String url);

    void logEmbedActivateForGameId(String gameId);

    void logEmbedActivateForUrl(String url);

    void logEmbedActivateForFacebook();

    void logEmbedActivateForTwitter();

    /**
     * Session data maps String to String, unlike the Object-valued maps that the other events
     * take.
     */
    void logSessionStartEventWithData(HashMap<String, String> data);

    void logPurchaseConversionEventWithData(HashMap<String, Object> data);

    void flushEvents();
}
