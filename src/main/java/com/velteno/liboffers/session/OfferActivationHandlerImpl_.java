/*
 * Subclass of OfferActivationHandlerImpl whose static getInstance_ builds a new instance on each
 * call, keeping the given Context.
 */
package com.velteno.liboffers.session;

import android.content.Context;

public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context context_;

    private OfferActivationHandlerImpl_(Context context) {
        context_ = context;
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }

}
