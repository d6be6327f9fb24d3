package com.velsavan.ad.adapter.applovin.max;

import com.applovin.mediation.MaxAd;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;

/**
 * The network MAX used for the last event of an instance.
 */
public class MaxMediationInstanceInfo extends AdMediationInstanceInfo {

    public void updateInfoByMaxAd(MaxAd ad) {
        if (ad == null) {
            return;
        }
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
    }
}
