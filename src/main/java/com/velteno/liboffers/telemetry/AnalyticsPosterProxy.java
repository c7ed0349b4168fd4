/*
 * Fans AnalyticsPoster calls out to a list of posters. addPoster registers them, setOfferConfig
 * sets the current config, and each log or flush call becomes a lambda that runs on every
 * registered poster the stored config activates. Until a non-null config is set, every call is
 * dropped rather than queued. isActivatedByOfferConfig differs from the log calls: it checks the
 * config passed in, not the stored one.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Forwards each call to each of its posters that the current offers config activates; to none
 * before there is a config.
 */
@EBean
public class AnalyticsPosterProxy
        implements AnalyticsPoster
{

    /**
     * A one-method interface, so that each forwarded call can be written as a lambda that takes
     * the poster.
     */
    private interface PosterCall {
        void on(AnalyticsPoster poster);
    }

    /**
     * Kept in registration order with duplicates allowed, so a poster added twice receives each
     * event twice.
     */
    private final List<AnalyticsPoster> posters = new ArrayList<>();
    /**
     * Null until setOfferConfig is called, and read on every forwarded call, so a later
     * setOfferConfig changes which posters receive events from then on.
     */
    private OfferConfig offerConfig;

    /**
     * Posters are never removed, and one added here takes part from the next forwarded call.
     */
    public void addPoster(AnalyticsPoster poster) {
        posters.add(poster);
    }

    public void setOfferConfig(OfferConfig offerConfig) {
        this.offerConfig = offerConfig;
    }

    /**
     * Activation is asked again on each call. For example, if the config activates poster A but
     * not poster B, only A receives the event.
     */
    private void forEachActivated(PosterCall call) {
        // With no config, the event reaches no poster and is not kept for later.
        if (offerConfig == null) return;
        for (AnalyticsPoster poster : posters) {
            if (poster.isActivatedByOfferConfig(offerConfig)) call.on(poster);
        }
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig config) {
        // Returns true as soon as one poster is active under the given config, and false when
        // there are no posters.
        for (AnalyticsPoster poster : posters) {
            if (poster.isActivatedByOfferConfig(config)) return true;
        }
        return false;
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data) {
        // Each lambda captures offer and data as passed, so every poster receives the same map
        // instance.
        forEachActivated(poster -> poster.logDisplayEventForOffer(offer, data));
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logReleaseEventForOffer(offer, data));
    }

    @Override
    public void logCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logCloseEventForOffer(offer, data));
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logActivateEventForOffer(offer, data));
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logAppstoreOpenEventForOffer(offer, data));
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logWebpageOpenEventForOffer(offer, data));
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logInterstitialOpenEventForOffer(offer, data));
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logInterstitialCloseEventForOffer(offer, data));
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logInterstitialClickThruEventForOffer(offer, data));
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
        forEachActivated(poster -> poster.logEmbedOpenForUrl(url));
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        forEachActivated(poster -> poster.logEmbedCloseForUrl(url));
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        forEachActivated(poster -> poster.logEmbedActivateForGameId(gameId));
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        forEachActivated(poster -> poster.logEmbedActivateForUrl(url));
    }

    @Override
    public void logEmbedActivateForFacebook() {
        forEachActivated(poster -> poster.logEmbedActivateForFacebook());
    }

    @Override
    public void logEmbedActivateForTwitter() {
        forEachActivated(poster -> poster.logEmbedActivateForTwitter());
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        forEachActivated(poster -> poster.logSessionStartEventWithData(data));
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data) {
        forEachActivated(poster -> poster.logPurchaseConversionEventWithData(data));
    }

    @Override
    public void flushEvents() {
        // Flushing is gated like the other calls, so it does nothing before a config is set.
        forEachActivated(poster -> poster.flushEvents());
    }
}
