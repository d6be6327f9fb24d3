package com.velsavan.tracking.model.po;

import com.google.c.f_2;

public class TKProviderModel{

    public String provider; // Provider name
    /**
     * The HTTP provider posts to prodUrl when isProduction() is true and to betaUrl otherwise.
     */
    public String prodUrl;
    public String betaUrl;

    public String appId;
    public String appToken;

    public boolean isAutoRecord;

    public String toJSON(){
        f_2 g = new f_2();
        return  g.a(this);
    }

    /**
     * A parse failure returns null, not an exception, so callers must handle null.
     */
    public static TKProviderModel fromJSON(String json){
        try {
            f_2 g = new f_2();
            TKProviderModel pm = g.a(json,TKProviderModel.class);
            return pm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
