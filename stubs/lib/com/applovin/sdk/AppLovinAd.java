package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's AppLovinAd (9.x): one loaded ad of a zone.
 */
public interface AppLovinAd {
    String getZoneId();

    long getAdIdNumber();
}
