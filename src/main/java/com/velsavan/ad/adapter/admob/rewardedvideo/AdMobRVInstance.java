/*
 * Adapts a Google Mobile Ads rewarded ad to the RVInstance lifecycle. cacheImpl builds a
 * RewardedAd for the ad unit id and starts a load. The load outcome returns through the load
 * callback, and showImpl displays the ad with the show callback. Both callbacks only pass SDK
 * events on to the base class hooks.
 */
package com.velsavan.ad.adapter.admob.rewardedvideo;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class AdMobRVInstance extends RVInstance {

    /**
     * Assigned only in cacheImpl and cleared in releaseAd, so showImpl needs a cache to have run
     * first.
     */
    private RewardedAd rewardedVideoAd;

    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            onAdLoadSucceed();
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            onAdLoadFailed(loadAdError.getMessage());
        }
    };

    private RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            onAdOpened();
        }

        @Override
        public void onRewardedAdClosed() {
            onAdClosed();
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            onAdRewarded();
        }

        @Override
        public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
            onAdOpenFailed();
        }
    };


    public AdMobRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean cacheImpl() {
        // Every call replaces any earlier RewardedAd. Returning true only means the load was
        // started; success or failure arrives later through rewardedAdLoadCallback.
        rewardedVideoAd = new RewardedAd(AdManager.getInstance().getContext(),
                adunit.id);
        AdRequest.Builder builder = new AdRequest.Builder();
        // "npa" = "0": request personalized ads from the AdMob adapter
        Bundle bundle = new Bundle();
        bundle.putString("npa", "0");
        AdRequest adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        rewardedVideoAd.loadAd(adRequest, rewardedAdLoadCallback);
        return true;
    }

    @Override
    public boolean showImpl() {
        // Returns true as soon as the show request is made; whether the ad really opened is
        // reported through rewardedAdCallback.
        rewardedVideoAd.show(AdManager.getInstance().getActivity(), rewardedAdCallback);
        return true;
    }

    @Override
    public void releaseAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
        }
    }
}
