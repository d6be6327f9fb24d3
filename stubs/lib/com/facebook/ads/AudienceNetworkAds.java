package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network SDK's AudienceNetworkAds (6.0): SDK start.
 */
public class AudienceNetworkAds {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
