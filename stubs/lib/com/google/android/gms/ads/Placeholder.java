// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in helper of the Google Mobile Ads SDK stand-in: how a request is answered on this machine.
 * Every request is filled with a plain placeholder ad after a short delay, unless the system
 * property "ads.nofill" lists "admob" (comma separated), in which case it gets "No fill".
 */
public final class Placeholder {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DOMAIN = "com.google.android.gms.ads";
    private static final long LOAD_DELAY_MS = 300;

    private Placeholder() {
    }

    public static boolean noFill() {
        String list = System.getProperty("ads.nofill", "");
        for (String network : list.split(",")) {
            if ("admob".equals(network.trim())) {
                return true;
            }
        }
        return false;
    }

    public static LoadAdError noFillError() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    /**
     * Runs the answer of a request on the main thread, as the SDK delivers its callbacks.
     */
    public static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, LOAD_DELAY_MS);
    }
}
