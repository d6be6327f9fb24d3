// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter class. The app uses it only as
 * the key of the network extras bundle of an AdRequest.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
