package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX MaxAdViewAdListener (9.x) of banners.
 */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
