// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX MaxAd (9.x): which network served an ad of which unit.
 */
public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();
}
