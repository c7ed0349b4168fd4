/*
 * Builds an AnalyticsPostController with its collaborators filled from a context. Each
 * getInstance_ call makes a new object, and init_ fills every dependency and rootContext before it
 * runs afterInject and then checkGoogleAnalyticsAvailability. rebind swaps the context and reruns
 * all of init_.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.user.UuidManager_;

public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        init_();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        // No caching: every call returns a separate controller with its own freshly injected
        // collaborators.
        return new AnalyticsPostController_(context);
    }

    private void init_() {
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context_);
        conversionController = ConversionControllerImpl_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        uuidManager = UuidManager_.getInstance_(context_);
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        // rootContext and all beans are set first, so afterInject and the availability check can
        // use them.
        rootContext = context_;
        afterInject();
        checkGoogleAnalyticsAvailability();
    }

    /**
     * Replaces every injected collaborator and reruns afterInject and the availability check
     * against the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
