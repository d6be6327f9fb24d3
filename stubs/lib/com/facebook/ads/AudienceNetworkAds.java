// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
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
