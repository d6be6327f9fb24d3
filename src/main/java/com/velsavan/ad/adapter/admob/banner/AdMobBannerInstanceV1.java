/*
 * Wraps an AdMob AdView as a first-generation banner instance. The constructor builds the view
 * once, with its size and unit id, and attaches a listener. That listener keeps the inherited
 * isLoading, isLoaded and loadedTime fields up to date and passes load, open, click and close
 * events to the instance listener. cacheImpl only starts a request. The result comes back later
 * through the listener, and the status methods report those inherited flags.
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
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.BannerInstanceV1;
import com.velsavan.ad.model.po.Adunit;

import java.util.Calendar;

public class AdMobBannerInstanceV1 extends BannerInstanceV1 {
    private AdView bannerAd;

    public AdMobBannerInstanceV1(Adunit adunit, AdInstanceListener instanceListener) {
        super(adunit, instanceListener);

        bannerAd = new AdView(AdManager.getInstance().getContext());
        // If the banner manager asks for full width, AdMob's FULL_WIDTH constant replaces the
        // width and only the height comes from the base class. Otherwise both dimensions come from
        // the base class.
        bannerAd.setAdSize(AdManager.getInstance().getBannerManager().isFullWidth() ? new AdSize(AdSize.FULL_WIDTH, getAdSizeBannerHeight()) : new AdSize(getAdSizeBannerWidth(), getAdSizeBannerHeight()));
        bannerAd.setAdUnitId(adunit.id);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Both flags are cleared, so isReady and isLoading report false after a failure.
                isLoading = false;
                isLoaded = false;

                if (listener != null) {
                    // The failure reaches the listener as a cache error with code 1002, carrying
                    // the SDK's message text.
                    listener.onAdLoadFailed(AdMobBannerInstanceV1.this, AdError.zadCacheError(1002, loadAdError.getMessage()));
                }
            }

            @Override
            public void onAdLoaded() {
                isLoading = false;
                isLoaded = true;
                // Wall-clock milliseconds of the latest successful load, recorded before the
                // listener is told.
                loadedTime = Calendar.getInstance().getTimeInMillis();

                if (listener != null) {
                    listener.onAdLoadSucceed(AdMobBannerInstanceV1.this);
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened(AdMobBannerInstanceV1.this);
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked(AdMobBannerInstanceV1.this);
                }
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed(AdMobBannerInstanceV1.this);
                }
            }
        });
    }

    @Override
    public void releaseAd() {

    }

    @Override
    public boolean cacheImpl() {
        // "npa" = "0" requests personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "0");
        // The "npa" extras bundle is attached under the AdMobAdapter network class, so the SDK
        // reads it as AdMob-specific options.
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        bannerAd.loadAd(request);

        // True means the request was issued, not that an ad loaded. Readiness is only known once
        // onAdLoaded or onAdFailedToLoad runs.
        return true;
    }

    @Override
    public boolean isReady() {
        if (bannerAd != null) {
            // isLoaded changes only in the listener callbacks above, so this reflects the most
            // recent load outcome.
            return isLoaded;
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        if (bannerAd != null) {
            return isLoading;
        }
        return false;
    }

    @Override
    public boolean isShowing() {
        if (bannerAd != null) {
            return isShowing;
        }
        return false;
    }

    @Override
    public View getBanner() {
        // Returns the same AdView instance for the life of this object, whether or not an ad has
        // loaded into it.
        return bannerAd;
    }
}
