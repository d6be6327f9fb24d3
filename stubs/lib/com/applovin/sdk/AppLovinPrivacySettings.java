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
