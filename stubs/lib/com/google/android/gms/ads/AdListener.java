// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (19.x) of banners and interstitials.
 */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError error);

    public abstract void onAdOpened();

    public abstract void onAdClicked();

    public abstract void onAdLeftApplication();

    public abstract void onAdClosed();

    public abstract void onAdImpression();
}
