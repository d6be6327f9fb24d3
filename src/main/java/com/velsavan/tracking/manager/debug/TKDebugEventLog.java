/*
 * Holds one recorded tracking event for debug viewing, tagged with a provider name, event name,
 * recorder model, record time and a random UUID. Parameter sets are kept as JSON strings so the
 * object can go through Java object serialization, while the JsonObject views are transient and
 * rebuilt from those strings on first access. The two factory methods take a snapshot of the
 * caller's JsonObjects as text and stamp the current time. Writing a log with object streams also
 * writes model, so it must be serializable or null.
 */
package com.velsavan.tracking.manager.debug;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Simple internal class store event logs for debugging purpose.
 */
public class TKDebugEventLog implements Serializable {
    /**
     * These JSON strings are what survive serialization, and the transient JsonObject fields below
     * are rebuilt from them.
     */
    String jsonStandardParams;
    String jsonCommonParams;
    String jsonParams;
    String provider;
    String name;
    Date recordTime;
    TKEventRecorderModel model;

    /**
     * Transient caches that are null after construction or deserialization until the matching
     * getter parses the stored string.
     */
    transient JsonObject standardParams;
    transient JsonObject commonParams;
    transient JsonObject params;
    UUID uuid;

    public TKDebugEventLog(UUID uuid){
        this.uuid = uuid;
    }

    /**
     * Null or empty text gives a new empty object; any other text must parse to a JSON object, or
     * Gson throws.
     */
    private JsonObject getJsonObjectFromString(String jsonText){
        if(jsonText == null || jsonText.isEmpty())
            return new JsonObject();
        else
            return (new JsonParser()).parse(jsonText).getAsJsonObject();
    }

    public JsonObject getStandardParams() {
        // Parsed once and then cached, so edits to the returned object stay in memory but never
        // reach jsonStandardParams.
        if(standardParams == null){
            standardParams = getJsonObjectFromString(jsonStandardParams);
        }
        return standardParams;
    }

    public JsonObject getCommonParams() {
        if(commonParams == null){
            commonParams = getJsonObjectFromString(jsonCommonParams);
        }
        return commonParams;
    }

    public JsonObject getParams() {
        if(params == null){
            params = getJsonObjectFromString(jsonParams);
        }
        return params;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public Date getTimestamp(){
        return recordTime;
    }

    public TKEventRecorderModel getModel() {
        return model;
    }

    public UUID getUUID(){return uuid;}

    /**
     * Leaves jsonStandardParams null, so getStandardParams on such a log returns an empty object;
     * commonParams and params must be non-null because toString is called on them.
     */
    public static TKDebugEventLog createEventLog(String provider, TKEventRecorderModel model, String name, JsonObject commonParams, JsonObject params){
        TKDebugEventLog eventLog = new TKDebugEventLog(UUID.randomUUID());
        eventLog.provider = provider;
        eventLog.model = model;
        eventLog.name = name;
        // Stored as text, so later changes to the caller's objects do not alter the log.
        eventLog.jsonCommonParams = commonParams.toString();
        eventLog.jsonParams = params.toString();
        eventLog.recordTime = new Date();
        return eventLog;
    }


    /**
     * Same as createEventLog but also snapshots standard params, and all three JsonObjects must be
     * non-null.
     */
    public static TKDebugEventLog createStandardEventLog(String provider, TKEventRecorderModel model, String name, JsonObject standardParams, JsonObject commonParams, JsonObject params){
        TKDebugEventLog eventLog = new TKDebugEventLog(UUID.randomUUID());
        eventLog.provider = provider;
        eventLog.model = model;
        eventLog.name = name;
        eventLog.jsonStandardParams = standardParams.toString();
        eventLog.jsonCommonParams = commonParams.toString();
        eventLog.jsonParams = params.toString();
        eventLog.recordTime = new Date();
        return eventLog;
    }

}
