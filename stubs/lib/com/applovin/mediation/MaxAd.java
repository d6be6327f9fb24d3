package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX MaxAd (9.x): which network served an ad of which unit.
 */
public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();
}
