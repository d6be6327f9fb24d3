package com.velsavan.ad.tracking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.LogTool;

/**
 * One tracking event of the ad layer: a name and its parameters, built by chained calls and handed
 * to the tracking provider by send().
 */
public class TrackingEvent {
    private static ITrackingProvider trackingProvider = null;

    private final String name;
    private final JsonObject params = new JsonObject();

    public static void setTrackingProvider(ITrackingProvider provider) {
        trackingProvider = provider;
    }

    public TrackingEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JsonObject getParams() {
        return params;
    }

    /**
     * Booleans, numbers and strings are kept as they are, JSON as JSON, and an array of ad
     * instances as a list of their units.
     */
    public TrackingEvent put(String key, Object value) {
        if (value == null) {
            params.add(key, JsonNull.INSTANCE);
        } else if (value instanceof Boolean) {
            params.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            params.addProperty(key, (Number) value);
        } else if (value instanceof JsonElement) {
            params.add(key, (JsonElement) value);
        } else if (value instanceof AdInstance[]) {
            JsonArray array = new JsonArray();
            for (AdInstance instance : (AdInstance[]) value) {
                array.add(adunitJson(instance.adunit));
            }
            params.add(key, array);
        } else {
            params.addProperty(key, String.valueOf(value));
        }
        return this;
    }

    public TrackingEvent addParam(String key, Object value) {
        return put(key, value);
    }

    /**
     * Adds the unit's partner, id and ecpm; a null unit adds nothing.
     */
    public TrackingEvent setAdUnit(Adunit adunit) {
        if (adunit != null) {
            params.addProperty("partner", adunit.partner);
            params.addProperty("adunit", adunit.id);
            params.addProperty("ecpm", adunit.ecpm);
            params.addProperty("isBidding", adunit.isBidding);
        }
        return this;
    }

    public TrackingEvent setAdunit(Adunit adunit) {
        return setAdUnit(adunit);
    }

    public TrackingEvent putAdunit(Adunit adunit) {
        return setAdUnit(adunit);
    }

    /**
     * Adds the network that served a mediated ad; null adds nothing.
     */
    public TrackingEvent setMediationInfo(AdMediationInstanceInfo info) {
        if (info != null) {
            params.addProperty("mediationNetwork", info.getNetworkName());
            params.addProperty("mediationAdunit", info.getAdUnitId());
        }
        return this;
    }

    public void send() {
        LogTool.v("ZAD:TrackingEvent ->", name + " " + params);
        if (trackingProvider == null) {
            return;
        }
        try {
            trackingProvider.trackEvent(name, params);
        } catch (Exception e) {
            LogTool.e("ZAD:TrackingEvent ->", "send %s failed: %s", name, e.getMessage());
        }
    }

    private static JsonObject adunitJson(Adunit adunit) {
        JsonObject json = new JsonObject();
        if (adunit != null) {
            json.addProperty("partner", adunit.partner);
            json.addProperty("id", adunit.id);
            json.addProperty("ecpm", adunit.ecpm);
        }
        return json;
    }
}
