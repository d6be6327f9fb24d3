/*
 * Wraps an AppLovin MAX rewarded ad as an RVInstance that reloads by itself after a failed load.
 * cacheImpl gets the ad from the SDK's getInstance factory, registers this object as its listener
 * on first use and loads it. A load failure is reported to the base class, and a fresh load is
 * scheduled after a delay that doubles with each failure. Display, hide, click, display-failure
 * and reward callbacks are logged, refresh mediationInfo from the MaxAd, then call the matching
 * base hook.
 */
package com.velsavan.ad.adapter.applovin.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

import java.util.concurrent.TimeUnit;

public class ApplovinMaxRVInstance extends RVInstance implements MaxRewardedAdListener {
    /**
     * Set in cacheImpl only when still null, so the listener is registered once and later caches
     * reload the same object.
     */
    private MaxRewardedAd rewardedAd;
    private MaxMediationInstanceInfo mediationInfo = new MaxMediationInstanceInfo();

    public ApplovinMaxRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Counts failed loads since the last success or cacheImpl; it picks the retry delay and keeps
     * isLoading true while retries continue.
     */
    private int retryAttempt;

    @Override
    public boolean isLoading() {
        // True from the first failure until a load succeeds or cacheImpl resets the counter, even
        // while waiting for a scheduled retry.
        return super.isLoading() || retryAttempt > 0;
    }

    @Override
    public boolean cacheImpl() {
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adunit.id, AdManager.getInstance().getActivity());
            rewardedAd.setListener(this);
        }
        // Each explicit cache restarts the backoff, so the next failure waits 2 s again.
        retryAttempt = 0;
        rewardedAd.loadAd();
        return true;
    }

    @Override
    protected boolean showImpl() {
        // Returns false when nothing is cached or the SDK has no ad ready, with no attempt to
        // show.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseAd() {
    }

    @Override
    public AdMediationInstanceInfo getMediationInfo() {
        return mediationInfo;
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // LogTool receives a format string plus an argument array for the network name and ad unit
        // id.
        LogTool.d("ZAD:", "max ad onUserRewarded network:%s id:%s.",
                new Object[]{ad.getNetworkName(), ad.getAdUnitId()});
        mediationInfo.updateInfoByMaxAd(ad);
        onAdRewarded();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        mediationInfo.updateInfoByMaxAd(ad);
        onAdLoadSucceed();
        // Cleared after onAdLoadSucceed, so during that call isLoading still reports true for a
        // load that came from a retry.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        onAdLoadFailed(String.format("ApplovinMaxRVInstance load failed: %s %d", adUnitId, errorCode));
        retryAttempt++;
        // exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The no-argument Handler posts to the Looper of the thread that delivers this callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LogTool.d("ZAD:", "max ad onAdDisplayed network:%s id:%s.", new Object[]{ad.getNetworkName(), ad.getAdUnitId()});
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpened();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LogTool.d("ZAD:", "max ad onAdHidden network:%s id:%s.", new Object[]{ad.getNetworkName(), ad.getAdUnitId()});
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LogTool.d("ZAD:", "max ad onAdClicked network:%s id:%s.", new Object[]{ad.getNetworkName(), ad.getAdUnitId()});
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        LogTool.d("ZAD:", "max ad onAdDisplayFailed network:%s id:%s.",
                new Object[]{ad.getNetworkName(), ad.getAdUnitId()});
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpenFailed();
    }

    @Override
    public boolean isMediationInstance() {
        return true;
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }
}
