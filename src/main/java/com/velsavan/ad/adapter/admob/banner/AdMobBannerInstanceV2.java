/*
 * Wraps an AdMob AdView as a second-generation banner instance. Unlike the first-generation
 * wrapper, it keeps no state of its own. It hands the load outcome to the base class's
 * onAdLoadSucceed and onAdLoadFailed hooks and ignores open, click, close and impression events.
 * The view is built and sized once in the constructor, and cacheImpl issues a request whose result
 * arrives asynchronously through the listener.
 */
package com.velsavan.ad.adapter.admob.banner;

import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.po.Adunit;

public class AdMobBannerInstanceV2 extends BannerInstanceV2 {
    private final String TAG = "ZAD:AdMobBannerInstanceV2 ->";

    private AdView mAdView;

    public AdMobBannerInstanceV2(Adunit adunit, AdInstanceListener instanceListener) {
        super(adunit, instanceListener);

        mAdView = new AdView(AdManager.getInstance().getContext());
        // Full width replaces only the width with AdMob's FULL_WIDTH constant. The height always
        // comes from the base class.
        mAdView.setAdSize(AdManager.getInstance().getBannerManager().isFullWidth() ? new AdSize(AdSize.FULL_WIDTH, getAdSizeBannerHeight()) : new AdSize(getAdSizeBannerWidth(), getAdSizeBannerHeight()));
        mAdView.setAdUnitId(adunit.id);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdMobBannerInstanceV2.this.onAdLoadSucceed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only the SDK's message string is passed on. The error code in LoadAdError is
                // dropped here.
                AdMobBannerInstanceV2.this.onAdLoadFailed(loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    @Override
    public View getBanner() {
        return mAdView;
    }

    @Override
    public float getBannerHeight() {
        // Reads the view's laid-out height in pixels, which is 0 until the view has been measured
        // and laid out.
        return mAdView.getHeight();
    }

    @Override
    public boolean cacheImpl() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // "npa" = "0" requests personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "0");
        // Personalization is requested through the "npa" extras bundle keyed to the AdMobAdapter
        // network class.
        AdRequest adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        mAdView.loadAd(adRequest);

        // True only confirms the request was sent. The load result arrives later through the
        // listener's onAdLoaded or onAdFailedToLoad.
        return true;
    }
}
