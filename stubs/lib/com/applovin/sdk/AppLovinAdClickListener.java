package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's AppLovinAdClickListener (9.x).
 */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
