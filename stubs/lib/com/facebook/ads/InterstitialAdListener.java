// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's InterstitialAdListener (6.0).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
