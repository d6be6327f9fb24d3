// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation.ads;

import com.applovin.impl.sdk.Placeholder;
import com.applovin.mediation.MaxAd;

/**
 * Stand-in helper of the AppLovin MAX stand-in: the placeholder ad MAX serves for a unit (from the
 * AppLovin network).
 */
final class MaxPlaceholderAd implements MaxAd {
    private final String adUnitId;

    MaxPlaceholderAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getNetworkName() {
        return Placeholder.NETWORK_NAME;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "MaxAd{network=" + getNetworkName() + ", adUnitId=" + adUnitId + "}";
    }
}
