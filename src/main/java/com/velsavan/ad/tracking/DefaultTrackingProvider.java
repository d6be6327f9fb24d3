package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKManager;

/**
 * Hands the ad layer's events to the app's tracking module (TKManager), which AdManager.init has
 * started.
 */
public class DefaultTrackingProvider implements ITrackingProvider {
    private static final DefaultTrackingProvider instance = new DefaultTrackingProvider();

    public static ITrackingProvider getInstance() {
        return instance;
    }

    private DefaultTrackingProvider() {
    }

    @Override
    public void trackEvent(String eventName, JsonObject params) {
        TKManager.getInstance().trackEvent(eventName, params);
    }
}
