/*
 * Sends offer, embed and purchase-conversion telemetry to Google Analytics through one Tracker.
 * init reads two stream flags from OfferConfig, and only when at least one is on does it build the
 * tracker and set app-wide custom dimensions on it. Each log method then builds a slash-separated
 * path and sets it as the screen name. Depending on the flags, it sends a page-view hit, an event
 * hit, or both, and then clears the screen name. The embed methods share lastUsedEmbedUrl: the
 * open and close calls store it, and the activate calls need it already set. flushEvents pushes
 * out hits that are still queued.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class GoogleAnalyticsPoster
        implements AnalyticsPoster
{

    /**
     * Used only for the advertising-identifier lookup that sets the availability dimension.
     */
    @Bean
    UuidManager uuidManager;
    /**
     * Created in init only when page views or events are enabled. Every log method sets its screen
     * name and then resets it to null.
     */
    private Tracker tracker;
    GoogleAnalytics googleAnalytics;
    /**
     * When true, each logged event also sends an AppView (page-view) hit.
     */
    private boolean doPageViews = false;
    /**
     * When true, each logged event also sends an Event hit with category, action, label and value.
     */
    private boolean doEvents = false;
    /**
     * Written by logEmbedOpenForUrl and logEmbedCloseForUrl. The four activate methods read it and
     * throw IllegalStateException while it is null or empty.
     */
    private String lastUsedEmbedUrl = null;
    // Custom GA Properties
    private static final String GAE_CUSTOM_DIMENSION_PREFIX = "&cd";

    /**
     * Interface to custom properties. Custom properties start at 1.
     */
    private static final int GAE_CUSTOM_PROPERTY_INDEX_APPNAME = 1;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_APPVERSION = 2;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_SDK = 4;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_SPLITGROUP = 6;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE = 7;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX = 8;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME = 9;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE = 10;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_CATEGORY = 11;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID = 12;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_ADVERTISINGID_AVAILABLE = 13;
    private static final int GAE_CUSTOM_PROPERTY_INDEX_WEBAPPVERSION = 14;

    /**
     * When both stream flags are off, this method only stores the flags, and googleAnalytics and
     * tracker keep their current values. When either flag is on, the account must be non-null and
     * non-empty, or IllegalStateException is thrown. By that point the dispatch period has already
     * been set on ga.
     */
    public void init(OfferConfig offerConfig, Context rootContext, GoogleAnalytics ga) {
        doEvents = offerConfig.telemetryStreamsGoogleEventsEnabled();
        doPageViews = offerConfig.telemetryStreamsGooglePageViewsEnabled();

        if (doPageViews || doEvents) {
            googleAnalytics = ga;

            // Setup main tracker
            String googleAccount = null;

            // Queued hits are sent automatically every 10 seconds. flushEvents can force them out
            // sooner.
            this.googleAnalytics.setLocalDispatchPeriod(10);

            if (offerConfig.getGoogleAccount() != null && !offerConfig.getGoogleAccount().isEmpty()) {
                googleAccount = offerConfig.getGoogleAccount();
            } else {
                throw new IllegalStateException("No google account set in OfferConfig");
            }

            tracker = this.googleAnalytics.newTracker(googleAccount);
            // A null or zero throttle leaves the tracker's default sample rate. Any other value is
            // passed as the sampling percentage.
            if (offerConfig.getTelemetryThrottle() != null && offerConfig.getTelemetryThrottle() != 0) {
                tracker.setSampleRate(offerConfig.getTelemetryThrottle());
            }

            String appId = DeviceUtils.getApplicationName(rootContext);
            tracker.setAppId(appId);
            // The name defaults to the application id and is replaced by the game name when one is
            // configured. For example, a game name of "Gems" makes both the tracker name and
            // dimension 1 "Gems".
            String appName = appId;

            if (offerConfig.getGameName() != null && offerConfig.getGameName().length() > 0) {
                appName = offerConfig.getGameName();
            }
            tracker.setAppName(appName);
            // String concatenation builds the parameter key: "&cd" + 1 gives "&cd1". This value is
            // set on the tracker, so it goes out with every later hit.
            tracker.set(GAE_CUSTOM_DIMENSION_PREFIX + GAE_CUSTOM_PROPERTY_INDEX_APPNAME, appName);

            String appVersion = DeviceUtils.getApplicationVersion( rootContext );
            // When no version can be read, neither dimension 2 nor the tracker's app version is
            // set.
            if ( appVersion != null ) {
                tracker.set(GAE_CUSTOM_DIMENSION_PREFIX + GAE_CUSTOM_PROPERTY_INDEX_APPVERSION, appVersion);
                tracker.setAppVersion(appVersion);

            }

            tracker.set(GAE_CUSTOM_DIMENSION_PREFIX + GAE_CUSTOM_PROPERTY_INDEX_SDK, Config.getSDKString());

            // Web app version
            if (offerConfig.getWebAppVersion() != null && offerConfig.getWebAppVersion().length() > 0) {
                tracker.set(GAE_CUSTOM_DIMENSION_PREFIX + GAE_CUSTOM_PROPERTY_INDEX_WEBAPPVERSION, offerConfig.getWebAppVersion());
            }

            // Advertising ID: only record whether or not it was able to be collected
            setAdvertisingIdAvailabilityInBackground();
            // Enable the collection from this tracker
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig config) {
        // Uses the same condition as init, so it is true exactly when init would build a tracker.
        return config.telemetryStreamsGoogleEventsEnabled() || config.telemetryStreamsGooglePageViewsEnabled();
    }

    /**
     * Requires a non-null offer and data and a non-empty event and category; otherwise it throws
     * IllegalArgumentException. Take data holding index 2 and a split group of "A". The display
     * index becomes 3, and the path is "/offer/display/<name>/<image>/3/A". The hits carry the
     * same values as custom dimensions 11, 10, 9, 7, 8 and 6.
     */
    private void logEventForOffer(Offer offer, HashMap<String, Object> data, String event, String category) {

        if (offer == null) throw new IllegalArgumentException("Null offer");
        if (data == null) throw new IllegalArgumentException("Null data");
        if ((event == null) || (event.isEmpty())) throw new IllegalArgumentException("Invalid event " + event);
        if ((category == null) || (category.isEmpty())) throw new IllegalArgumentException("Invalid category " + category);

        // The index defaults to 0 when absent. A value of any type other than Integer fails the
        // cast with ClassCastException.
        Integer index = 0;
        if (data.containsKey("index")) {
            index = (Integer) data.get("index");
        }

        // Converts the zero-based index to one-based: 0 becomes 1, and 2 becomes 3.
        int offerDisplayIndex = index + 1;

        // Selects which offer image is named in the path. It defaults to 0 when data has no
        // iconIndex.
        int iconIndex = 0;
        if (data.containsKey("iconIndex")) {
            iconIndex = (Integer) data.get("iconIndex");
        }

        // "unknown" is used when the offer has no name, so the path never contains the word null
        // there.
        String offerName = "unknown";
        if (offer.getName() != null) {
            offerName = offer.getName();
        }
        String imageName = offer.offerImageName(iconIndex);

        String gaPath = "/" + category + "/" + event + "/" + offerName + "/" + imageName + "/" + Integer.toString(offerDisplayIndex) + "/" + offer.getSplitGroup();
        // Set before sending, so both the page-view and the event hit carry this path as their
        // screen name.
        tracker.setScreenName(gaPath);
        if (doPageViews) {
            tracker.send(new HitBuilders.AppViewBuilder()
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, category)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, event)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME, offerName)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX, Integer.toString(offerDisplayIndex))
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SPLITGROUP, offer.getSplitGroup())
                            .build()
            );

        }
        if (doEvents) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(event)
                            .setLabel(offerName)
                            .setValue(index + 1)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, category)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, event)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_OFFERNAME, offerName)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName)
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYINDEX, Integer.toString(offerDisplayIndex))
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SPLITGROUP, offer.getSplitGroup())
                            .build()
            );
        }

        // Cleared so that hits sent later by other code do not carry this offer's path.
        tracker.setScreenName(null);
    }

    /**
     * Requires a non-empty event and url; destination may be null. For example, event "open" with
     * url "a/b c" encodes to "a%2Fb+c", giving "/embed/open/a%2Fb+c". A destination "g1" would
     * give "/embed/open/g1/a%2Fb+c".
     */
    private void logEventForEmbed(String event, String destination, String url) {
        if ((event == null) || (event.isEmpty())) throw new IllegalArgumentException("Invalid action parameter " + event);
        if ((url == null) || (url.isEmpty())) throw new IllegalArgumentException("Invalid embedSourceId parameter " + url);

        String urlEncoded = null;
        String destinationEncoded = null;
        // Try to encode the values; fall back to the raw values if that fails.
        try {
            urlEncoded = URLEncoder.encode(url, "UTF-8");
            if (destination != null) destinationEncoded = URLEncoder.encode(destination, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            destinationEncoded = destination;
            urlEncoded = url;
        }

        String gaPath;
        // A null or empty destination drops its segment from the path.
        if ((destinationEncoded == null) || (destinationEncoded.isEmpty())) {
            gaPath = "/embed/" + event + "/" + urlEncoded;
        } else {
            gaPath = "/embed/" + event + "/" + destinationEncoded + "/" + urlEncoded;
        }

        tracker.setScreenName(gaPath);


        if (doPageViews) {
            tracker.send(new HitBuilders.AppViewBuilder()
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY,"embed")
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, event)
                            .build()
            );
        }
        if (doEvents) {
            // The label uses the raw, unencoded url or destination, not the encoded form used in
            // the path.
            String label = url; // use the base url for the label
            if ((destinationEncoded != null) && (!destinationEncoded.isEmpty())) label = destination;

            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("embed")
                            .setAction(event)
                            .setLabel(label)
                            .setValue(0) // Embed doesn't have a sequence number
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY,"embed")
                            .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, event)
                            .build()
            );
        }

        tracker.setScreenName(null);
   }



    /**
     * Throws IllegalArgumentException for null data, a missing or empty sourceId, or an empty
     * target id. The target id is read back from the tracker's app id, which init set. Example:
     * sourceId "s", app id "t", imageName "i" and no splitGroup give
     * "/offer/conversion/s/t/i/unknown".
     */
    private void logOfferPurchaseConversionEventWithData(HashMap<String, Object> data) {

        if (data == null) throw new IllegalArgumentException("No data for conversion event");

        // "&aid" is the tracker's application-id parameter, which init filled through setAppId.
        String targetId = tracker.get("&aid");
        String sourceId = null;
        String splitGroup = null;
        String imageName = null;

        if (data.containsKey("sourceId")) {
            sourceId = (String) data.get("sourceId");
        }
        if ((sourceId == null) || (sourceId.isEmpty())) throw new IllegalArgumentException("No source ID");
        if ((targetId == null) || (targetId.isEmpty())) throw new IllegalArgumentException("No target ID");

        // Whichever of splitGroup or imageName is present fills the other with "unknown", so both
        // end up set or both stay null. The one exception is a key that is present but holds null.
        if (data.containsKey("splitGroup")) {
            splitGroup = (String) data.get("splitGroup");
            imageName = "unknown"; // Just in case we have splitgroup but no imageName
        }
        if (data.containsKey("imageName")) {
            imageName = (String) data.get("imageName");
            if (splitGroup == null) {
                splitGroup = "unknown";
            }
        }

        String gaPath = "/offer/conversion/" + sourceId + "/" + targetId;
        // Image and split group are added only as a pair, keeping the path shape fixed at four or
        // six segments.
        if ((splitGroup != null) && (imageName != null)) {
            gaPath = gaPath + "/" + imageName + "/" + splitGroup;
        }
        tracker.setScreenName(gaPath);

        if (doPageViews) {
            HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder()
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "offer")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, "conversion")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID, sourceId);
            // Dimensions 7 and 6 are sent only when they are known.
            if (imageName != null) builder.setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName);
            if (splitGroup != null) builder.setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SPLITGROUP, splitGroup);
            tracker.send(builder.build());
        }
        if (doEvents) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory("offer")
                    .setAction("conversion")
                    .setLabel(sourceId)
                    .setValue(0) // Conversion doesn't have a sequence number
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_CATEGORY, "offer")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_EVENTTYPE, "conversion")
                    .setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SOURCEAPPID, sourceId);
            if (imageName != null) builder.setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_DISPLAYIMAGE, imageName);
            if (splitGroup != null) builder.setCustomDimension(GAE_CUSTOM_PROPERTY_INDEX_SPLITGROUP, splitGroup);
            tracker.send(builder.build());
        }
        tracker.setScreenName(null);
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer( offer, data,"display", "offer");
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "release", "offer");
    }

    @Override
    public void logCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "close", "offer");
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "activate", "offer");
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "appstoreopen", "offer");
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "webpageopen", "offer");
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "open", "interstitial");
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "close", "interstitial");
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data) {
        logEventForOffer(offer, data, "clickthru", "interstitial");
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
        if ((url == null) || (url.isEmpty())) throw new IllegalArgumentException("null url param");
        // Stored before logging, so later activate calls can refer back to this embed.
        lastUsedEmbedUrl = url; // Save the embed URL to associated related events
        logEventForEmbed("open", null, url);
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        if ((url == null) || (url.isEmpty())) throw new IllegalArgumentException("null url param");
        lastUsedEmbedUrl = url; // Save the embed URL to associated related events
        logEventForEmbed("close", null, url);
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        if ((gameId == null) || (gameId.isEmpty())) throw new IllegalArgumentException("null gameId param");
        // Needs an earlier open or close call. The game id is used as the destination, giving
        // "/embed/activatestore/<gameId>/<encoded url>".
        if ((lastUsedEmbedUrl == null) || (lastUsedEmbedUrl.isEmpty())) throw new IllegalStateException("no saved lastUsedEmbedUrl");

        logEventForEmbed("activatestore", gameId, lastUsedEmbedUrl);
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        if ((url == null) || (url.isEmpty())) throw new IllegalArgumentException("null url param");
        if ((lastUsedEmbedUrl == null) || (lastUsedEmbedUrl.isEmpty())) throw new IllegalStateException("no saved lastUsedEmbedUrl");
        // The target url is used as the destination segment, and the saved embed url stays as the
        // last segment.
        logEventForEmbed("activateurl", url, lastUsedEmbedUrl);
    }

    @Override
    public void logEmbedActivateForFacebook() {
        // There is no destination here, so the path is "/embed/activatefacebook/<encoded saved
        // url>".
        if ((lastUsedEmbedUrl == null) || (lastUsedEmbedUrl.isEmpty())) throw new IllegalStateException("no saved lastUsedEmbedUrl");
        logEventForEmbed("activatefacebook", null, lastUsedEmbedUrl);

    }

    @Override
    public void logEmbedActivateForTwitter() {
        // There is no destination here, so the path is "/embed/activatetwitter/<encoded saved
        // url>".
        if ((lastUsedEmbedUrl == null) || (lastUsedEmbedUrl.isEmpty())) throw new IllegalStateException("no saved lastUsedEmbedUrl");
        logEventForEmbed("activatetwitter", null, lastUsedEmbedUrl);

    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
    }


    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data) {
        // Uses the same path and dimensions as the private conversion method, including its
        // argument checks.
        logOfferPurchaseConversionEventWithData(data);
    }

    /**
     * Runs on a background thread. Only whether the identifier is non-empty is recorded, as "true"
     * or "false", never the identifier itself.
     */
    @Background
    void setAdvertisingIdAvailabilityInBackground() {
        String advertisingId = uuidManager.advertisingIdentifier();
        Boolean isSet = (advertisingId != null) && (advertisingId.length() > 0);
        tracker.set(GAE_CUSTOM_DIMENSION_PREFIX + GAE_CUSTOM_PROPERTY_INDEX_ADVERTISINGID_AVAILABLE, isSet.toString());
    }

    @Override
    public void flushEvents() {
        // Sends queued hits right away instead of waiting for the 10-second dispatch period set in
        // init.
        googleAnalytics.dispatchLocalHits();
    }

}
