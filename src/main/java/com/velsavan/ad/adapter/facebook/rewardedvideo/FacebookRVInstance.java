/*
 * Adapts an Audience Network rewarded video to the shared RVInstance lifecycle, in the same shape
 * as the interstitial adapter. cacheImpl creates an SDK ad and starts a load, and the inner
 * listener maps SDK callbacks to load, reward, click and close events. isReady requires an ad that
 * is loaded, unexpired and not invalidated. Unlike the interstitial, showImpl itself reports
 * whether the ad opened, and closing keeps the ad; only releaseAd destroys it.
 */
package com.velsavan.ad.adapter.facebook.rewardedvideo;

import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class FacebookRVInstance extends RVInstance {

    private RewardedVideoAd rewardedVideoAd;
    /**
     * One listener per instance, attached to every SDK ad this instance loads.
     */
    private MyRVAdListener fbAdListener = new MyRVAdListener();

    public FacebookRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup options) {
        super(adunit, listener, options);
    }

    @Override
    public boolean cacheImpl() {
        rewardedVideoAd = new RewardedVideoAd(AdManager.getInstance().getContext(), adunit.id);
        // Returns true once the request is started; the outcome arrives later through onAdLoaded
        // or onError.
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(fbAdListener)
                    .build());

        rewardedVideoAd.loadAd();

        return true;
    }

    @Override
    public boolean isReady() {
        // Four checks; this is false before the first cacheImpl and after releaseAd.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !isExpired() && !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public boolean showImpl() {
        // Requires a non-null ad from an earlier cacheImpl; the value returned by show decides
        // which event fires.
        final boolean result = rewardedVideoAd.show();

        // new Handler() binds to the calling thread's Looper, so showImpl must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                if (result)
                    onAdOpened();
                else
                    onAdOpenFailed();
            }
        };

        // Posting defers the opened or open-failed event until after showImpl has returned its
        // result, instead of firing it inside this call.
        handler.post(r);

        return result;
    }

    @Override
    public void releaseAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    class MyRVAdListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoCompleted() {
            // The reward is reported when the SDK says the video completed, as an event separate
            // from the close.
            onAdRewarded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            onAdLoadFailed(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onAdLoadSucceed();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookRVInstance.this.onAdClicked();
        }

        @Override
        public void onRewardedVideoClosed() {
            // The SDK ad is kept here; it is freed only by releaseAd.
            onAdClosed();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}
