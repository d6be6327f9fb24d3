/*
 * Wraps an AppLovin MAX interstitial as an InterInstance that reloads by itself after a failed
 * load. cacheImpl creates the ad and registers this object as its listener once, then loads. A
 * failure is reported to the base class and schedules a retry with a growing delay. retryAttempt
 * links the load callbacks, isLoading, cacheImpl and releaseAd. Every display, click and hide
 * event refreshes mediationInfo from the MaxAd before reaching the base hooks.
 */
package com.velsavan.ad.adapter.applovin.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.concurrent.TimeUnit;

public class ApplovinMaxInterInstance extends InterInstance implements MaxAdListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Holds details of the MaxAd from the latest load, display, hide, click or display-failure
     * callback.
     */
    private MaxMediationInstanceInfo mediationInfo = new MaxMediationInstanceInfo();

    public ApplovinMaxInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Counts failed loads since the last success, cacheImpl or releaseAd, and sets the retry
     * delay.
     */
    private int retryAttempt;

    @Override
    public boolean isLoading() {
        // Stays true from the first failure until a load succeeds or the counter is reset,
        // including the wait between retries.
        return super.isLoading() || retryAttempt > 0;
    }

    @Override
    public boolean cacheImpl() {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adunit.id, AdManager.getInstance().getActivity());
            interstitialAd.setListener(this);
        }
        retryAttempt = 0;
        interstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean isReady() {
        // Requires the SDK's own readiness as well as the base class state.
        return interstitialAd != null && interstitialAd.isReady() && super.isReady();
    }

    @Override
    protected boolean showImpl() {
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // A retry still pending finds no ad and does nothing, so none counts as loading.
        retryAttempt = 0;
    }

    @Override
    public AdMediationInstanceInfo getMediationInfo() {
        return mediationInfo;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        LogTool.i("ZAD:", "Max ad loaded: " + ad.toString());
        mediationInfo.updateInfoByMaxAd(ad);
        onAdLoadSucceed();
        // Cleared after onAdLoadSucceed, so during that call isLoading still reports true for a
        // load that came from a retry.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        onAdLoadFailed(String.format("ApplovinMaxInterInstance load failed : %s %d", adUnitId, errorCode));
        retryAttempt++;
        // exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The no-argument Handler posts to the Looper of the thread that delivers this callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpened();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        mediationInfo.updateInfoByMaxAd(ad);
        onAdClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        mediationInfo.updateInfoByMaxAd(ad);
        onAdOpenFailed();
    }

    @Override
    public boolean isMediationInstance() {
        return true;
    }
}
