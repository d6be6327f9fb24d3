package com.quatatro.common;

import android.util.Log;

/**
 * Records the app's usage events (screen actions such as "homepage_slideshow_edit_single").
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        Log.i(TAG, event);
    }

    public static void log(String event) {
        logEvent(event);
    }
}
