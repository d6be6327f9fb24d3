/*
 * Represents one queued HTTP event: the URL, event name, creation time and two JSON parameter
 * objects. The request body is not stored but built by getJson each time it is asked for. getJson
 * copies the common parameters, adds runtime identifiers and the production flag, nests the event
 * parameters under "parameters", then appends the name and formatted timestamp.
 */
package com.velsavan.tracking.provider.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The two JsonObject fields are transient. Only their string copies survive serialization, and the getters
 * rebuild the objects from those strings.
 */
public class TKHTTPPackage implements Serializable {
    /**
     * Used only by getJson to render the timestamp as year-month-day and 24-hour
     * hours:minutes:seconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String strCommonParam;
    private String strParam;
    private String url;
    /**
     * Serialized with the package, so the body keeps the enqueue time even when it is sent much
     * later.
     */
    private Date timestamp;

    private transient JsonObject commonParam;
    private transient JsonObject param;

    private String eventName;
    private String json;

    public String getEventName() {
        return eventName;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    public String getUrl() {
        return url;
    }
    public String getJson() {
        try {
            JsonObject obj = getCommonParam();
            // The copy keeps the added fields out of the cached commonParam, which later calls and
            // the debug view read again.
            JsonObject rootObj = obj.deepCopy();
            // Identifiers and the production flag are read when the body is built, not when the
            // package was created, so a package retried later carries the values current at send
            // time.
            rootObj.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
            rootObj.addProperty("userId", TKRuntimeProperties.getUserId());
            rootObj.addProperty("isProduction", Boolean.valueOf(TKManager.getInstance().isProduction()));
            rootObj.add("parameters", getParam());
            rootObj.addProperty("eventName", eventName);
            rootObj.addProperty("timestamp", dateFormat.format(timestamp));

            return rootObj.toString();
        } catch (Exception e) {
            return new JsonObject().toString();
        }
    }

    public JsonObject getCommonParam() {
        // Transient field is rebuilt from its string form after deserialization
        if (commonParam == null){
            if (strCommonParam != null && !strCommonParam.isEmpty()) {
                commonParam = new JsonParser().parse(strCommonParam).getAsJsonObject();
            } else {
                commonParam = new JsonObject();
            }
        }
        return commonParam;
    }

    public JsonObject getParam() {
        // Same lazy rebuild as getCommonParam; a null or empty stored string gives an empty
        // object.
        if (param == null) {
            if (strParam != null && !strParam.isEmpty()) {
                param = new JsonParser().parse(strParam).getAsJsonObject();
            } else {
                param = new JsonObject();
            }
        }
        return param;
    }

    /**
     * Both JsonObject arguments must be non-null. Their strings are captured here, so later edits to the
     * objects are lost once the package is reloaded.
     */
    public TKHTTPPackage(String url, String eventName, JsonObject commonParam, JsonObject param) {
        this.url = url;
        this.eventName = eventName;
        this.commonParam = commonParam;
        this.strCommonParam = commonParam.toString();
        this.param = param;
        this.strParam = param.toString();
        // Creation time, printed into the body by getJson.
        this.timestamp = new Date();
    }

}
