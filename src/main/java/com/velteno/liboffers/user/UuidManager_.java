/*
 * Subclass of UuidManager whose constructor copies the given Context into the inherited context
 * field, which advertisingIdentifier reads. Each getInstance_ call builds a new instance.
 */
package com.velteno.liboffers.user;

import android.content.Context;

public final class UuidManager_
    extends UuidManager
{

    private Context context_;

    private UuidManager_(Context context) {
        context_ = context;
        init_();
    }

    public static UuidManager_ getInstance_(Context context) {
        return new UuidManager_(context);
    }

    private void init_() {
        context = context_;
    }

}
