/*
 * Works out the device's country through a fallback chain: the SIM's code, then the network's
 * (skipped on CDMA phones), then the default locale's. It answers region questions by comparing
 * that one code with a fixed set or with "US". It also reports the locale's language and whether
 * the screen layout counts as large.
 */
package com.velsavan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Where the device is (SIM, network, then locale country) and what it is.
 */
public class DeviceTool {
    /** EU members plus the EEA, Switzerland and the United Kingdom, where GDPR-style consent applies. */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "CH", "GB"));

    /**
     * A locale without a country yields an empty code, which matches no entry, so such a device
     * counts as outside.
     */
    public static boolean isInEU(Context context) {
        return EU_COUNTRIES.contains(getCountryCode(context));
    }

    public static boolean isInUS(Context context) {
        return "US".equals(getCountryCode(context));
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Upper-case ISO country: the SIM's, else the network's, else the locale's.
     */
    public static String getCountryCode(Context context) {
        // A null context skips telephony entirely and goes straight to the locale.
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String sim = tm.getSimCountryIso();
                    // Only a two-letter value is taken; an empty SIM code, as with no SIM, falls
                    // through to the network.
                    if (sim != null && sim.length() == 2) {
                        return sim.toUpperCase(Locale.US);
                    }
                    // CDMA phones never consult the network code, so they fall from the SIM
                    // straight to the locale.
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        String network = tm.getNetworkCountryIso();
                        if (network != null && network.length() == 2) {
                            return network.toUpperCase(Locale.US);
                        }
                    }
                }
            } catch (Exception ignored) {
                // no telephony: fall back to the locale
            }
        }
        // Upper-casing with Locale.US keeps the default locale's case rules out of the result,
        // e.g. "gb" always becomes "GB", even under a Turkish locale.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    /**
     * Without an activity there is no configuration to read, so a null activity counts as not a
     * tablet.
     */
    public static boolean checkIsTablet(Activity activity) {
        if (activity == null) {
            return false;
        }
        // The mask keeps only the size bits. The size constants rise from SMALL to XLARGE, so
        // LARGE and XLARGE pass while SMALL and NORMAL do not.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
