// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.impl.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;

/**
 * Stand-in helper of the AppLovin SDK stand-in: how a request is answered on this machine. Every
 * request is filled with a plain placeholder ad after a short delay, unless the system property
 * "ads.nofill" lists "applovin" (comma separated), in which case it gets NO_FILL (204).
 */
public final class Placeholder {
    public static final int NO_FILL = 204;
    public static final String NETWORK_NAME = "AppLovin";
    private static final long LOAD_DELAY_MS = 300;
    private static long nextAdId = 1;

    private Placeholder() {
    }

    public static boolean noFill() {
        String list = System.getProperty("ads.nofill", "");
        for (String network : list.split(",")) {
            if ("applovin".equals(network.trim())) {
                return true;
            }
        }
        return false;
    }

    public static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, LOAD_DELAY_MS);
    }

    public static synchronized AppLovinAd newAd(final String zoneId) {
        final long id = nextAdId++;
        return new AppLovinAd() {
            @Override
            public String getZoneId() {
                return zoneId;
            }

            @Override
            public long getAdIdNumber() {
                return id;
            }

            @Override
            public String toString() {
                return "AppLovinAd{zone=" + zoneId + ", id=" + id + "}";
            }
        };
    }
}
