package com.velteno.libterms.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, empty and whitespace-only strings.
     */
    public static boolean isBlank(String value) {
        // trim() removes only characters up to U+0020, so a non-breaking space counts as content.
        return value == null || value.trim().isEmpty();
    }
}
