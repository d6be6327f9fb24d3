/*
 * Shows AppLovin rewarded videos for one zone through an incentivized interstitial created in the
 * constructor. cacheImpl preloads an ad and keeps it. isReady needs both that ad and the SDK's own
 * readiness report. showImpl plays the ad while forwarding reward, display and click events to the
 * base instance. releaseAd drops the stored ad, so the unit reports not ready until the next
 * preload.
 */
package com.velsavan.ad.adapter.applovin.zone;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Map;

public class ApplovinRVInstance extends RVInstance {

    AppLovinIncentivizedInterstitial alRewardedVideoAd;
    private AppLovinAd rewardedVideoAd;

    public ApplovinRVInstance(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        super(adunit, adInstanceListener, group);
        // Bound to the unit's zone id for the life of this instance; every preload and show goes
        // through this object.
        alRewardedVideoAd = AppLovinIncentivizedInterstitial.create(adunit.id, AppLovinSdk.getInstance(AdManager.getInstance().getActivity()));
    }

    @Override
    public boolean isReady() {
        // Three checks must pass: the SDK says an ad is ready to display, a loaded ad was received
        // here, and the base instance is ready.
        return alRewardedVideoAd.isAdReadyToDisplay() && rewardedVideoAd != null && super.isReady();
    }

    @Override
    public boolean cacheImpl() {
        // Asynchronous: true is returned right away, and the load result arrives through the
        // listener.
        alRewardedVideoAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                rewardedVideoAd = appLovinAd;
                onAdLoadSucceed();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onAdLoadFailed("[ApppLovin] Interstitial ad failed to load. Error code : " + errorCode);
            }
        });

        return true;
    }

    @Override
    public boolean showImpl() {
        // The reward is granted only through userRewardVerified. The other reward outcomes are
        // logged with the zone id and never call onAdRewarded, so the user gets no reward in those
        // cases. The null argument leaves the video playback listener unset.
        alRewardedVideoAd.show(rewardedVideoAd, AdManager.getInstance().getActivity(), new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                onAdRewarded();
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                LogTool.e("ZAD:", "[Applovin] RV failed userOverQuota" + appLovinAd.getZoneId());
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                LogTool.e("ZAD:", "[Applovin] RV failed userRewardRejected" + appLovinAd.getZoneId());
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                LogTool.e("ZAD:", "[Applovin] RV failed validationRequestFailed" + appLovinAd.getZoneId());
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                LogTool.e("ZAD:", "[Applovin] RV failed userDeclinedToViewAd" + appLovinAd.getZoneId());
            }
        }, null, new AppLovinAdDisplayListener() {
            // Display and click events map straight to the base opened, closed and clicked
            // callbacks, with no zone check.
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                onAdOpened();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                onAdClosed();
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                onAdClicked();
            }
        });
        return true;
    }

    @Override
    public void releaseAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
        }
    }
}
