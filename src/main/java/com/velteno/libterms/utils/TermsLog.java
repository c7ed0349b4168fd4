/*
 * Forwards error messages to the Android log at error priority.
 */
package com.velteno.libterms.utils;

import android.util.Log;

public final class TermsLog {

    private TermsLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
