/*
 * Gson-mapped settings for one provider: its name, production and beta URLs, app id and token, and
 * an auto-record flag. fromJSON prints the stack trace and returns null when parsing fails.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

public class TKProviderModel{

    public String provider; // Provider name
    public String prodUrl;
    public String betaUrl;

    public String appId;
    public String appToken;

    public boolean isAutoRecord;

    public String toJSON(){
        Gson g = new Gson();
        return  g.toJson(this);
    }

    public static TKProviderModel fromJSON(String json){
        try {
            Gson g = new Gson();
            TKProviderModel pm = g.fromJson(json,TKProviderModel.class);
            return pm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
