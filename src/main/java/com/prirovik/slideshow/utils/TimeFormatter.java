package com.prirovik.slideshow.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as "mm:ss", dropping the part under a second; minutes are not capped at 59,
     * e.g. 125000 gives "02:05".
     */
    public static String formatTime(int ms) {
        int totalSeconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * True on a device the system marks as low on memory, where saving uses the smallest size.
     */
    public static boolean isLowEndDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }
}
