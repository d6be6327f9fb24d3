// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.Placeholder;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for the AppLovin MAX interstitial (9.x). A filled request is shown once as a
 * placeholder full-screen ad; display and hide are reported to the listener.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private Activity activity;
    private MaxAdListener listener;
    private MaxPlaceholderAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                if (Placeholder.noFill() || adUnitId == null || adUnitId.isEmpty()) {
                    ad = null;
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, Placeholder.NO_FILL);
                    }
                    return;
                }
                ad = new MaxPlaceholderAd(adUnitId);
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxPlaceholderAd shown = ad;
        if (shown == null || activity == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(shown, -1);
            }
            return;
        }
        ad = null;
        activity.startActivity(AppLovinFullscreenActivity.createIntent(activity, new AppLovinFullscreenActivity.Session() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdDisplayed(shown);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onAdHidden(shown);
                }
            }
        }));
    }

    /**
     * Drops the loaded ad and the listener; the object is not used again.
     */
    public void destroy() {
        ad = null;
        listener = null;
        activity = null;
    }
}
