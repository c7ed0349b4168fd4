/*
 * Subclass of AnalyticsPosterProxy whose static getInstance_ builds a new instance on each call,
 * keeping the Context.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

public final class AnalyticsPosterProxy_
    extends AnalyticsPosterProxy
{

    private Context context_;

    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

}
