package com.prirovik.zenutilis;

import android.os.Build;

import java.util.Locale;

/**
 * What the device can do, from its build. Nothing here needs a Context, so static initializers can use it.
 */
public class DeviceSupport {

    /**
     * Android 6.0 and later play and record the full-length transitions.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A 64-bit device on Android 8.0 or later.
     */
    public static boolean isHighEndDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * High-end devices render photos at full quality.
     */
    public static boolean isHighQuality() {
        return isHighEndDevice();
    }

    /**
     * The PVE models, which get their own event names and share one transition list.
     */
    public static boolean isPve() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).startsWith("PVE");
    }
}
