package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's InterstitialAdListener (6.0).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
