/*
 * Subclass of ConversionAnalyticsPoster whose constructor is private, so getInstance_ builds every
 * instance, a new one on each call.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

public final class ConversionAnalyticsPoster_
    extends ConversionAnalyticsPoster
{

    private Context context_;

    private ConversionAnalyticsPoster_(Context context) {
        context_ = context;
    }

    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        return new ConversionAnalyticsPoster_(context);
    }

}
