package com.quatatro.common;

import android.util.Log;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKManager;

/**
 * Records the app's usage events (screen actions such as "homepage_slideshow_edit_single") through the
 * tracking layer; before that layer is set up they only reach the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        Log.i(TAG, event);
        TKManager.getInstance().trackEvent(event, new JsonObject());
    }

    public static void log(String event) {
        logEvent(event);
    }
}
