package com.velsavan.tracking.provider.http;

import com.google.c.o;
import com.google.c.q;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The two o fields are transient. Only their string copies survive serialization, and the getters
 * rebuild the objects from those strings.
 */
public class TKHTTPPackage implements Serializable {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String strCommonParam;
    private String strParam;
    private String url;
    private Date timestamp;

    private transient o commonParam;
    private transient o param;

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
    /**
     * Runtime ids and the production flag are read when the JSON is built, not when the event was
     * queued. Any failure yields an empty object's string, which is posted anyway.
     */
    public String getJson() {
        try {
            o obj = getCommonParam();
            o rootObj = obj.a();
            rootObj.a("adjustId", TKRuntimeProperties.getAdjustId());
            rootObj.a("userId", TKRuntimeProperties.getUserId());
            rootObj.a("isProduction", Boolean.valueOf(TKManager.getInstance().isProduction()));
            rootObj.a("parameters", getParam());
            rootObj.a("eventName", eventName);
            // The date is formatted in the device's default time zone.
            rootObj.a("timestamp", dateFormat.format(timestamp));

            return rootObj.toString();
        } catch (Exception e) {
            return new o().toString();
        }
    }

    public o getCommonParam() {
        // Transient field is rebuilt from its string form after deserialization
        if (commonParam == null){
            if (strCommonParam != null && !strCommonParam.isEmpty()) {
                commonParam = new q().b(strCommonParam).o();
            } else {
                commonParam = new o();
            }
        }
        return commonParam;
    }

    /**
     * Uses the same lazy rebuild as getCommonParam. A null or empty string gives an empty object.
     */
    public o getParam() {
        if (param == null) {
            if (strParam != null && !strParam.isEmpty()) {
                param = new q().b(strParam).o();
            } else {
                param = new o();
            }
        }
        return param;
    }

    /**
     * Both o arguments must be non-null. Their strings are captured here, so later edits to the
     * objects are lost once the package is reloaded.
     */
    public TKHTTPPackage(String url, String eventName, o commonParam, o param) {
        this.url = url;
        this.eventName = eventName;
        this.commonParam = commonParam;
        this.strCommonParam = commonParam.toString();
        this.param = param;
        this.strParam = param.toString();
        this.timestamp = new Date();
    }

}
