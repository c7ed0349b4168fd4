/*
 * Static helpers that read the app's own package name and version name from a Context.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getApplicationName(Context context) {
        return context.getPackageName();
    }

    /**
     * The version name, or null when it is unknown.
     */
    public static String getApplicationVersion(Context context) {
        try {
            // Looks up the app's own package with no flags; a package that is present can still
            // report a null versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
