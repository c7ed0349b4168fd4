/*
 * Compares the device's platform API level with a required minimum.
 */
package com.velteno.libterms.utils;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isRunningOnDeviceWithMinimumAPILevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
