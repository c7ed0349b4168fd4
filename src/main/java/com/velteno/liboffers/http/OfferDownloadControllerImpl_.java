/*
 * Subclass of OfferDownloadControllerImpl whose constructor is private, so the static getInstance_
 * is the only way to build one, and each call returns a new instance keeping the Context.
 */
package com.velteno.liboffers.http;

import android.content.Context;

public final class OfferDownloadControllerImpl_
    extends OfferDownloadControllerImpl
{

    private Context context_;

    private OfferDownloadControllerImpl_(Context context) {
        context_ = context;
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDownloadControllerImpl_(context);
    }

}
