// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin SDK's rewarded zone ad (9.x). A preloaded ad is shown once as a
 * placeholder full-screen ad; watching it to the close verifies the reward, then the hide is
 * reported.
 */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd preloadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public String getZoneId() {
        return zoneId;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                preloadedAd = null;
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return preloadedAd != null;
    }

    public void show(final AppLovinAd ad, Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (ad == null || ad != preloadedAd) {
            if (rewardListener != null) {
                rewardListener.userDeclinedToViewAd(ad);
            }
            return;
        }
        preloadedAd = null;
        context.startActivity(AppLovinFullscreenActivity.createIntent(context, new AppLovinFullscreenActivity.Session() {
            @Override
            public void onShown() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }

            @Override
            public void onClosed() {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, 100, true);
                }
                if (rewardListener != null) {
                    Map<String, String> response = new HashMap<>();
                    response.put("currency", "coins");
                    response.put("amount", "1");
                    rewardListener.userRewardVerified(ad, response);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        }));
    }
}
