/*
 * Adapts an Audience Network interstitial to the shared InterInstance lifecycle. cacheImpl builds
 * a new SDK ad and starts a load. The inner listener turns SDK callbacks into the base class's
 * load, open, click and close events. isReady gates showImpl on an ad that is loaded, unexpired
 * and still valid. The SDK ad object is shared state: both releaseAd and a dismissal destroy and
 * null it, so another cacheImpl call is needed before the next show.
 */
package com.velsavan.ad.adapter.facebook.interstitial;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class FBInterInstance extends InterInstance {
    private final String TAG = "ZAD:FBInterInstance";

    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Created once per instance and passed to every load, so each SDK ad this instance creates
     * reports to the same callbacks.
     */
    private MyInterstitialAdListener fbAdListener = new MyInterstitialAdListener();

    public FBInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup options) {
        super(adunit, listener, options);
    }

    @Override
    public boolean cacheImpl() {
        interstitialAd = new InterstitialAd(AdManager.getInstance().getContext(), adunit.id);

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(fbAdListener)
                        .build());

        interstitialAd.loadAd();

        // Returns true as soon as the request is started; success or failure arrives later through
        // onAdLoaded or onError.
        return true;
    }

    @Override
    public boolean isReady() {
        // All five checks must pass, so this is false while isLoading is set and after a dismissal
        // or releaseAd has nulled the ad.
        return interstitialAd != null && !isLoading && interstitialAd.isAdLoaded() && !isExpired() && !interstitialAd.isAdInvalidated();
    }

    @Override
    public boolean showImpl() {
        // Requires a non-null ad, that is, a cacheImpl call that has not yet been followed by a
        // dismissal or releaseAd.
        return interstitialAd.show();
    }

    @Override
    public void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    class MyInterstitialAdListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            onAdOpened();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Destroying the ad here means a shown interstitial is never reused; isReady stays
            // false until the next cacheImpl.
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }

            onAdClosed();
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
            FBInterInstance.this.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
