// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX rewarded ad (9.x), one per ad unit. A filled request is shown once
 * as a placeholder full-screen ad; watching it to the close rewards the user, then the hide is
 * reported.
 */
public class MaxRewardedAd extends MaxFullscreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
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

    @Override
    void onShown(MaxRewardedAdListener listener, MaxAd shown) {
        listener.onAdDisplayed(shown);
        listener.onRewardedVideoStarted(shown);
    }

    @Override
    void onClosed(MaxRewardedAdListener listener, MaxAd shown) {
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

    /**
     * Drops the loaded ad and forgets this unit's instance.
     */
    public void destroy() {
        drop();
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
    }
}
