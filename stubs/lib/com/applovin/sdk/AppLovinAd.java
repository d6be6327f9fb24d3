// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's AppLovinAd (9.x): one loaded ad of a zone.
 */
public interface AppLovinAd {
    String getZoneId();

    long getAdIdNumber();
}
