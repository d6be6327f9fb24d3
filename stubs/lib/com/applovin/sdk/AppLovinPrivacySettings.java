// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's AppLovinPrivacySettings (9.x): the consent flags the app sets.
 */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent = false;
    private static boolean doNotSell = false;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
