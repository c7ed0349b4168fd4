/*
 * Subclass of Cache whose static getInstance_ builds a new instance on each call and keeps the
 * given Context.
 */
package com.velteno.liboffers.http;

import android.content.Context;

public final class Cache_
    extends Cache
{

    private Context context_;

    private Cache_(Context context) {
        context_ = context;
    }

    public static Cache_ getInstance_(Context context) {
        return new Cache_(context);
    }

}
