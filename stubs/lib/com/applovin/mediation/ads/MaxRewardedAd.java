// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.Placeholder;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX rewarded ad (9.x), one per ad unit. A filled request is shown once
 * as a placeholder full-screen ad; watching it to the close rewards the user, then the hide is
 * reported.
 */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private Activity activity;
    private MaxRewardedAdListener listener;
    private MaxPlaceholderAd ad;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, instance);
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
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
                    listener.onRewardedVideoStarted(shown);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(shown);
                    listener.onUserRewarded(shown, new MaxReward() {
                        @Override
                        public String getLabel() {
                            return "coins";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    listener.onAdHidden(shown);
                }
            }
        }));
    }

    /**
     * Drops the loaded ad and forgets this unit's instance.
     */
    public void destroy() {
        ad = null;
        listener = null;
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
    }
}
