// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.Placeholder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * What the stand-in MaxInterstitialAd and MaxRewardedAd share: a filled request is shown once as a
 * placeholder full-screen ad.
 */
abstract class MaxFullscreenAd<L extends MaxAdListener> {
    final String adUnitId;
    Activity activity;
    L listener;
    private MaxPlaceholderAd ad;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    /** Tells the listener that the placeholder screen showed. */
    abstract void onShown(L listener, MaxAd shown);

    /** Tells the listener that the placeholder screen closed. */
    abstract void onClosed(L listener, MaxAd shown);

    public void setListener(L listener) {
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
                    MaxFullscreenAd.this.onShown(listener, shown);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    MaxFullscreenAd.this.onClosed(listener, shown);
                }
            }
        }));
    }

    void drop() {
        ad = null;
        listener = null;
    }
}
