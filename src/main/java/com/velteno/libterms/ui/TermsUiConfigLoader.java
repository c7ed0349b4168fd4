package com.velteno.libterms.ui;

import android.app.Activity;
import android.content.res.Resources;

import com.velteno.libterms.TermsUIConfig;

import java.lang.reflect.Field;

/**
 * Builds the UI config from resources named "velteno_" plus a field's name in the resource
 * package: a colour for each "...Color" field, a drawable for each image.
 */
public final class TermsUiConfigLoader {

    private TermsUiConfigLoader() {
    }

    /**
     * Null when the package has none of those resources.
     */
    public static TermsUIConfig load(Activity activity, String packageName) {
        Resources resources = activity.getResources();
        TermsUIConfig config = new TermsUIConfig();
        boolean found = false;
        for (Field field : TermsUIConfig.class.getFields()) {
            // Colour fields get the resolved colour value; every other field gets the drawable's
            // resource id.
            boolean isColor = field.getName().endsWith("Color");
            int id = resources.getIdentifier("velteno_" + field.getName(), isColor ? "color" : "drawable", packageName);
            // getIdentifier returns 0 when the package has no such resource; that field keeps its
            // value from the new config.
            if (id != 0) {
                try {
                    field.set(config, isColor ? resources.getColor(id) : id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                found = true;
            }
        }
        // One resource found is enough to return a config.
        return found ? config : null;
    }
}
