/*
 * Looks up string resources by name in a given package at run time and builds the terms label
 * text: the base text, then one line for each configured URL, formatted into its terms or privacy
 * link string.
 */
package com.velteno.libterms.utils;

import android.content.Context;
import android.content.res.Resources;

import com.velteno.libterms.model.TermsConfig;

public final class LocalisationResourceUtils {

    private LocalisationResourceUtils() {
    }

    /**
     * The terms label's text, followed by the config's terms and privacy links where it has them.
     */
    public static String getTermsString(TermsConfig config, Context context, String packageName) {
        StringBuilder text = new StringBuilder(getString(context, packageName, "velteno_termsText"));
        // A null config, or a null or blank URL, adds no line, so the result can be the base text
        // alone.
        if (config != null && !StringUtils.isBlank(config.getTermsUrl())) {
            text.append('\n').append(getString(context, packageName, "velteno_termsLink", config.getTermsUrl()));
        }
        if (config != null && !StringUtils.isBlank(config.getPrivacyUrl())) {
            text.append('\n').append(getString(context, packageName, "velteno_privacyLink", config.getPrivacyUrl()));
        }
        return text.toString();
    }

    private static String getString(Context context, String packageName, String name, Object... formatArgs) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException; formatArgs fill the string's placeholders.
        return resources.getString(resources.getIdentifier(name, "string", packageName), formatArgs);
    }
}
