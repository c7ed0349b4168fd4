/*
 * Subclass of ConversionControllerImpl whose constructor is private, so getInstance_ is the only
 * way to build one, and each call returns a new instance holding the Context.
 */
package com.velteno.liboffers.http;

import android.content.Context;

public final class ConversionControllerImpl_
    extends ConversionControllerImpl
{

    private Context context_;

    private ConversionControllerImpl_(Context context) {
        context_ = context;
    }

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_(context);
    }

}
