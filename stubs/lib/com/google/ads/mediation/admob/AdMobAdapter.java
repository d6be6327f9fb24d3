package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter class. The app uses it only as
 * the key of the network extras bundle of an AdRequest.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
