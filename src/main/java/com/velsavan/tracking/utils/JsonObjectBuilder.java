package com.velsavan.tracking.utils;

import com.google.gson.JsonObject;

/**
 * Chained building of a JsonObject of event parameters.
 */
public class JsonObjectBuilder {
    private final JsonObject jsonObject = new JsonObject();

    public JsonObjectBuilder addKeyValue(String key, String value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder addKeyValue(String key, float value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder addKeyValue(String key, int value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder addKeyValue(String key, boolean value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    /** A copy, so the builder can go on being used. */
    public JsonObject build() {
        return jsonObject.deepCopy();
    }
}
