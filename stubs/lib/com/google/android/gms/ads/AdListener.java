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
