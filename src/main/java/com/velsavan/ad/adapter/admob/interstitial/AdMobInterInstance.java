/*
 * Backs an interstitial instance with an AdMob InterstitialAd. Each cacheImpl call creates a fresh
 * ad object, routes its load, open, click and close events to the base class's hooks, and issues a
 * request. showImpl displays that object and releaseAd drops it. Because of this order, showImpl
 * needs a preceding cacheImpl with no releaseAd in between. Otherwise the field is null.
 */
package com.velsavan.ad.adapter.admob.interstitial;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class AdMobInterInstance extends InterInstance {
    private InterstitialAd interstitialAd;

    public AdMobInterInstance(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        super(adunit, instanceListener, adunitGroup);
    }

    @Override
    public boolean cacheImpl() {
        // A new InterstitialAd is created on every call and replaces any earlier one, so each
        // cache attempt starts from a clean object.
        interstitialAd = new InterstitialAd(AdManager.getInstance().getContext());
        interstitialAd.setAdUnitId(adunit.id);
        // The listener is attached before loadAd runs, so every callback of this request reaches
        // the base class hooks.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobInterInstance.this.onAdLoadSucceed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdMobInterInstance.this.onAdLoadFailed(loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                AdMobInterInstance.this.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                AdMobInterInstance.this.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                AdMobInterInstance.this.onAdClosed();
            }

            @Override
            public void onAdImpression() {

            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // "npa" = "0" requests personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "0");
        AdRequest adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        interstitialAd.loadAd(adRequest);

        // Returns true as soon as the request is issued. The success or failure of the load is
        // reported through the listener.
        return true;
    }

    @Override
    public boolean showImpl() {
        // Throws NullPointerException if reached before cacheImpl or after releaseAd, because
        // interstitialAd is null then.
        interstitialAd.show();
        return true;
    }

    @Override
    public void releaseAd() {
        // Clearing the reference means the next cacheImpl must create a new ad object before
        // anything can be shown.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
