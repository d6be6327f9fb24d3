// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for the AppLovin MAX interstitial (9.x). A filled request is shown once as a
 * placeholder full-screen ad; display and hide are reported to the listener.
 */
public class MaxInterstitialAd extends MaxFullscreenAd<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    @Override
    void onShown(MaxAdListener listener, MaxAd shown) {
        listener.onAdDisplayed(shown);
    }

    @Override
    void onClosed(MaxAdListener listener, MaxAd shown) {
        listener.onAdHidden(shown);
    }

    /**
     * Drops the loaded ad and the listener; the object is not used again.
     */
    public void destroy() {
        drop();
        activity = null;
    }
}
