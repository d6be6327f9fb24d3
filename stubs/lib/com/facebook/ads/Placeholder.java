// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in helper of the Audience Network stand-in: how a request is answered on this machine.
 * Every request is filled with a plain placeholder ad after a short delay, unless the system
 * property "ads.nofill" lists "facebook" (comma separated), in which case it gets NO_FILL (1001).
 */
final class Placeholder {
    static final long VALIDITY_MS = 60L * 60L * 1000L;
    private static final long LOAD_DELAY_MS = 300;

    private Placeholder() {
    }

    static boolean noFill() {
        String list = System.getProperty("ads.nofill", "");
        for (String network : list.split(",")) {
            if ("facebook".equals(network.trim())) {
                return true;
            }
        }
        return false;
    }

    static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, LOAD_DELAY_MS);
    }
}
