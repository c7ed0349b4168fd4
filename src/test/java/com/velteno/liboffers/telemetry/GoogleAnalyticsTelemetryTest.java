/*
 * Exercises the analytics poster in the state its controller leaves it, reading hits back from the
 * log, where the analytics library prints each dispatched hit. Each test installs a single-thread
 * background executor first. After the controller's set-up, a helper waits on an empty task before
 * taking the poster, and afterward the test clears the advertising id and stops the executor.
 * Together the tests fix the tracker fields set at init and which of the two streams, events and
 * page views, are sent. They also fix the content path and custom dimensions of offer, embed and
 * conversion hits, the input checks, and that hits wait in the queue until flushed.
 */
package com.velteno.liboffers.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTelemetryTest {

    /**
     * An offer with two images: an iconIndex in the event data picks one of them, and without it
     * the first image is used.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Offer offer = new Offer("Space Game", "B", "https://space.example", "icon0.png", "icon1.png");

    @Before
    public void setUp() {
        // This must run before any controller set-up, so that the set-up task lands on the
        // executor the tests wait on.
        BackgroundExecutor.setExecutor(background);
    }

    @After
    public void tearDown() {
        // The test advertising id is process-wide state, so it is cleared to keep the next test
        // from reading it.
        AdvertisingIdClient.setAdvertisingIdForTest(null);
        background.shutdown();
    }

    /**
     * A poster as the controller wires it, once its background set-up has run.
     */
    private AnalyticsPoster poster(boolean events, boolean pageViews) throws Exception {
        AnalyticsPostController_ controller = AnalyticsPostController_.getInstance_(RuntimeEnvironment.getApplication());
        // Arguments in order: account id, events stream, page-view stream, sample rate 50, app
        // name, app version.
        controller.setOfferConfig(new OfferConfig("UA-1", events, pageViews, 50.0, "Space Game", "2.1"));
        // The executor is single-threaded, so this empty task completes only after the
        // controller's set-up task.
        background.submit(() -> { }).get();
        return controller.getPoster();
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException, and a
     * non-string key throws ClassCastException.
     */
    private static HashMap<String, Object> data(Object... keysAndValues) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Flushes, and reads back the hits dispatched to the log.
     */
    private static List<Map<String, String>> flush(AnalyticsPoster poster) {
        poster.flushEvents();
        List<Map<String, String>> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GoogleAnalytics.LOG_TAG)) {
            Map<String, String> hit = new HashMap<>();
            // Each log message is parsed by dropping its first two and last characters, splitting
            // the rest on ", &", and splitting each piece at its first '=' only, so a value
            // holding '=' stays whole; '&' is put back on every key.
            for (String parameter : item.msg.substring(2, item.msg.length() - 1).split(", &")) {
                String[] pair = parameter.split("=", 2);
                hit.put("&" + pair[0], pair[1]);
            }
            hits.add(hit);
        }
        // Clearing the shadow log keeps the next flush from reading these hits a second time.
        ShadowLog.clear();
        return hits;
    }

    private static List<String> paths(AnalyticsPoster poster) {
        List<String> paths = new ArrayList<>();
        for (Map<String, String> hit : flush(poster)) {
            // Pairs the hit type with the content path, e.g. "event /offer/close/Space
            // Game/icon0.png/1/B".
            paths.add(hit.get("&t") + " " + hit.get("&cd"));
        }
        return paths;
    }

    @Test
    public void initSetsUpTheTrackerAndRecordsWhetherAnAdvertisingIdWasRead() throws Exception {
        AnalyticsPoster poster = poster(true, false);
        poster.logDisplayEventForOffer(offer, data());
        // Page views are off, so the single queued display gives a single event hit.
        Map<String, String> hit = flush(poster).get(0);

        assertEquals("UA-1", hit.get("&tid"));
        // The app id is the test app's package name. App version "3.2" and dimensions 2 and 4 come
        // from the library itself, while the config's "2.1" goes only to dimension 14.
        assertEquals("com.velteno", hit.get("&aid"));
        assertEquals("Space Game", hit.get("&an"));
        assertEquals("Space Game", hit.get("&cd1"));
        assertEquals("3.2", hit.get("&av"));
        assertEquals("3.2", hit.get("&cd2"));
        assertEquals("offers-3.2-526", hit.get("&cd4"));
        assertEquals("2.1", hit.get("&cd14"));
        // The config's sample rate of 50 is sent as 50.0.
        assertEquals("50.0", hit.get("&sf"));
        // Dimension 13 records whether an advertising id was read; none is set yet, so it is
        // "false".
        assertEquals("false", hit.get("&cd13"));

        // With a test advertising id set, configuring again reruns the set-up, which now reads an
        // id and sends "true".
        AdvertisingIdClient.setAdvertisingIdForTest("38400000-8cf0-11bd-b23e-10b96e40000d");
        poster = poster(true, false);
        poster.logDisplayEventForOffer(offer, data());
        assertEquals("true", flush(poster).get(0).get("&cd13"));
    }

    @Test
    public void withNeitherStreamNothingIsSetUpOrSentAndWithoutAnAccountInitThrows() throws Exception {
        AnalyticsPostController_ controller = AnalyticsPostController_.getInstance_(RuntimeEnvironment.getApplication());
        // With both streams off, nothing is sent after logging and flushing, and no background
        // wait is needed before posting.
        controller.setOfferConfig(new OfferConfig(null, false, false, null, null, null));
        controller.getPoster().logDisplayEventForOffer(offer, data());
        controller.getPoster().flushEvents();
        assertTrue(ShadowLog.getLogsForTag(GoogleAnalytics.LOG_TAG).isEmpty());

        // An empty account id with a stream on fails inside setOfferConfig itself, before any
        // background work.
        OfferConfig noAccount = new OfferConfig("", true, true, null, null, null);
        assertThrows(IllegalStateException.class, () -> controller.setOfferConfig(noAccount));
    }

    @Test
    public void eachOfferEventSendsItsPathAndDimensions() throws Exception {
        AnalyticsPoster poster = poster(true, false);
        // index 2 shows in the path as position 3 (index plus one), and iconIndex 1 picks
        // icon1.png.
        HashMap<String, Object> data = data("index", 2, "iconIndex", 1);
        poster.logDisplayEventForOffer(offer, data);
        poster.logReleaseEventForOffer(offer, data);
        poster.logCloseEventForOffer(offer, data);
        poster.logActivateEventForOffer(offer, data);
        poster.logAppstoreOpenEventForOffer(offer, data);
        poster.logWebpageOpenEventForOffer(offer, data);
        poster.logInterstitialOpenEventForOffer(offer, data);
        poster.logInterstitialCloseEventForOffer(offer, data);
        poster.logInterstitialClickThruEventForOffer(offer, data);
        List<Map<String, String>> hits = flush(poster);

        // Each name gives category/action in the order logged; offer events fall under "offer",
        // and the three interstitial events under "interstitial".
        String[] expected = {"offer/display", "offer/release", "offer/close", "offer/activate", "offer/appstoreopen",
                "offer/webpageopen", "interstitial/open", "interstitial/close", "interstitial/clickthru"};
        assertEquals(expected.length, hits.size());
        for (int i = 0; i < expected.length; i++) {
            Map<String, String> hit = hits.get(i);
            String[] categoryAndEvent = expected[i].split("/");
            // The path is "/category/action/offer name/image/position/split group", e.g.
            // "/offer/display/Space Game/icon1.png/3/B".
            assertEquals("/" + expected[i] + "/Space Game/icon1.png/3/B", hit.get("&cd"));
            assertEquals(categoryAndEvent[0], hit.get("&ec"));
            assertEquals(categoryAndEvent[0], hit.get("&cd11"));
            assertEquals(categoryAndEvent[1], hit.get("&ea"));
            assertEquals(categoryAndEvent[1], hit.get("&cd10"));
            assertEquals("Space Game", hit.get("&el"));
            // The event value and dimension 8 both carry the position, 3.
            assertEquals("3", hit.get("&ev"));
            assertEquals("3", hit.get("&cd8"));
            assertEquals("icon1.png", hit.get("&cd7"));
            assertEquals("B", hit.get("&cd6"));
        }
    }

    @Test
    public void pageViewsAndEventsFollowTheirStreams() throws Exception {
        AnalyticsPoster both = poster(true, true);
        both.logDisplayEventForOffer(offer, data());
        // With both streams on, each offer event sends a screen view first and then an event, both
        // with the same path.
        assertEquals(List.of("screenview /offer/display/Space Game/icon0.png/1/B", "event /offer/display/Space Game/icon0.png/1/B"),
                paths(both));

        AnalyticsPoster pageViews = poster(false, true);
        // A null offer name shows as "unknown"; with events off only the screen view is sent.
        pageViews.logDisplayEventForOffer(new Offer(null, "A", "https://space.example", "icon0.png"), data());
        assertEquals(List.of("screenview /offer/display/unknown/icon0.png/1/A"), paths(pageViews));
    }

    @Test
    public void badOfferEventInputIsRefused() throws Exception {
        AnalyticsPoster poster = poster(true, true);
        assertThrows(IllegalArgumentException.class, () -> poster.logDisplayEventForOffer(null, data()));
        assertThrows(IllegalArgumentException.class, () -> poster.logDisplayEventForOffer(offer, null));
    }

    @Test
    public void embedEventsEncodeTheirDestinationInThePathOnly() throws Exception {
        AnalyticsPoster poster = poster(true, false);
        // An activation by game id before any embed has opened throws IllegalStateException,
        // because there is no open URL yet to end its path with.
        assertThrows(IllegalStateException.class, () -> poster.logEmbedActivateForGameId("game 7"));

        String url = "https://games.example/play?id=7";
        // The form encoding URLEncoder gives: ':', '/', '?' and '=' are percent-escaped, and a
        // space becomes '+'.
        String encoded = "https%3A%2F%2Fgames.example%2Fplay%3Fid%3D7";
        poster.logEmbedOpenForUrl(url);
        poster.logEmbedActivateForGameId("game 7");
        poster.logEmbedActivateForUrl("https://store.example/a b");
        poster.logEmbedActivateForFacebook();
        poster.logEmbedActivateForTwitter();
        poster.logEmbedCloseForUrl(url);
        List<Map<String, String>> hits = flush(poster);

        // Every path ends with the encoded URL of the open embed. The label is the activation
        // target where there is one (game id or store URL), and the open URL otherwise.
        String[][] expected = {
                {"/embed/open/" + encoded, url},
                {"/embed/activatestore/game+7/" + encoded, "game 7"},
                {"/embed/activateurl/https%3A%2F%2Fstore.example%2Fa+b/" + encoded, "https://store.example/a b"},
                {"/embed/activatefacebook/" + encoded, url},
                {"/embed/activatetwitter/" + encoded, url},
                {"/embed/close/" + encoded, url}};
        assertEquals(expected.length, hits.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], hits.get(i).get("&cd"));
            assertEquals(expected[i][1], hits.get(i).get("&el"));
            assertEquals("embed", hits.get(i).get("&cd11"));
            // Embed events always carry an event value of 0.
            assertEquals("0", hits.get(i).get("&ev"));
        }
    }

    @Test
    public void purchaseConversionTargetsTheTrackersAppId() throws Exception {
        AnalyticsPoster poster = poster(false, true);
        // sourceId alone is required; when only one of splitGroup and imageName is given, the
        // other shows as "unknown".
        poster.logPurchaseConversionEventWithData(data("sourceId", "com.other.game", "splitGroup", "B"));
        poster.logPurchaseConversionEventWithData(data("sourceId", "com.other.game", "imageName", "icon0.png"));
        poster.logPurchaseConversionEventWithData(data("sourceId", "com.other.game"));
        List<Map<String, String>> hits = flush(poster);

        // Path form: "/offer/conversion/source id/tracker's app id/image/split group"; the app id
        // is the test package name, not the sourceId.
        assertEquals("/offer/conversion/com.other.game/com.velteno/unknown/B", hits.get(0).get("&cd"));
        assertEquals("com.other.game", hits.get(0).get("&cd12"));
        assertEquals("unknown", hits.get(0).get("&cd7"));
        assertEquals("/offer/conversion/com.other.game/com.velteno/icon0.png/unknown", hits.get(1).get("&cd"));
        // With neither image nor split group, the path ends after the two ids.
        assertEquals("/offer/conversion/com.other.game/com.velteno", hits.get(2).get("&cd"));
        // An event without sourceId throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> poster.logPurchaseConversionEventWithData(data("imageName", "icon0.png")));
    }

    @Test
    public void hitsWaitInTheQueueUntilFlushed() throws Exception {
        AnalyticsPoster poster = poster(true, false);
        poster.logDisplayEventForOffer(offer, data());
        // Logging alone dispatches nothing to the log.
        assertTrue(ShadowLog.getLogsForTag(GoogleAnalytics.LOG_TAG).isEmpty());

        assertEquals(1, flush(poster).size());
    }

    @Test
    public void theControllerPostsOnlyOnceConfiguredAndOnceAfterARebind() throws Exception {
        AnalyticsPostController_ controller = AnalyticsPostController_.getInstance_(RuntimeEnvironment.getApplication());
        // Before any config is set, the controller's poster sends nothing, even when flushed.
        controller.getPoster().logDisplayEventForOffer(offer, data());
        controller.getPoster().flushEvents();
        assertTrue(ShadowLog.getLogsForTag(GoogleAnalytics.LOG_TAG).isEmpty());

        // Rebinding to the application and then configuring gives a poster that sends exactly the
        // one close event.
        controller.rebind(RuntimeEnvironment.getApplication());
        controller.setOfferConfig(new OfferConfig("UA-1", true, false, null, null, null));
        controller.getPoster().logCloseEventForOffer(offer, data());
        assertEquals(List.of("event /offer/close/Space Game/icon0.png/1/B"), paths(controller.getPoster()));
    }
}
