package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;

/**
 * Where the ad layer's tracking events go. AdManager takes it from the customizer at init.
 */
public interface ITrackingProvider {
    void trackEvent(String eventName, JsonObject params);
}
