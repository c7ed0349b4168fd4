package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.velteno.liboffers.http.ConversionControllerImpl;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.user.UuidManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Wires the telemetry posters behind one proxy and sets them up from the offers config.
 */
@EBean
public class AnalyticsPostController {

    /**
     * Checked by name at run time; without this class the Google poster is never added.
     */
    private static final String GOOGLE_ANALYTICS_CLASS = "com.google.android.gms.analytics.GoogleAnalytics";

    @Bean
    GoogleAnalyticsPoster googleAnalyticsPoster;
    @Bean
    ConversionControllerImpl conversionController;
    @Bean
    AnalyticsPosterProxy posterProxy;
    @Bean
    UuidManager uuidManager;
    @Bean
    ConversionAnalyticsPoster conversionAnalyticsPoster;
    @RootContext
    Context rootContext;

    /**
     * Null unless the Google Analytics library is on the classpath.
     */
    private GoogleAnalytics googleAnalytics;

    @AfterInject
    void afterInject() {
        // A rebind brings another context: the GoogleAnalytics of the previous one is let go
        googleAnalytics = null;
    }

    @AfterInject
    void checkGoogleAnalyticsAvailability() {
        try {
            Class.forName(GOOGLE_ANALYTICS_CLASS);
        } catch (ClassNotFoundException e) {
            // googleAnalytics stays null here, so setOfferConfig skips the Google poster's init.
            return;
        }
        googleAnalytics = GoogleAnalytics.getInstance(rootContext);
        posterProxy.addPoster(googleAnalyticsPoster);
    }

    /**
     * Sets up the posters that are available; the config decides which of them are posted to.
     */
    public void setOfferConfig(OfferConfig offerConfig) {
        // The proxy gets the config even when no poster was added; posters check it on each call.
        posterProxy.setOfferConfig(offerConfig);
        if (googleAnalytics != null) {
            googleAnalyticsPoster.init(offerConfig, rootContext, googleAnalytics);
        }
    }

    public AnalyticsPoster getPoster() {
        // Callers get the proxy, never a poster directly.
        return posterProxy;
    }
}
