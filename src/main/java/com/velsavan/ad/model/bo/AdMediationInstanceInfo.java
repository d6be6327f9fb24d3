package com.velsavan.ad.model.bo;

/**
 * For an instance served through a mediation SDK: the network that actually filled the ad.
 */
public class AdMediationInstanceInfo {
    protected String networkName;
    protected String adUnitId;

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "AdMediationInstanceInfo{networkName='" + networkName + "', adUnitId='" + adUnitId + "'}";
    }
}
