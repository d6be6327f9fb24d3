/*
 * Base for providers that report events over HTTP: each tracking call becomes a TKHTTPPackage
 * aimed at the production or beta URL and is handed to the shared queue handler for sending.
 * initWithModel starts that handler, so it must run before any event is tracked. The fields
 * repeated in every request come from getCommonParams, and subclasses supply the provider name.
 */
package com.velsavan.tracking.provider.http;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.http.ui.TKHTTPPackageQueueActivity;

public abstract class TKProviderHTTP extends TKProvider {

    private String url;
    protected TKProviderHTTP(){
    }

    @Override
    public boolean initWithModel(Context activity, TKProviderModel pm){
        super.initWithModel(activity, pm);
        TKHTTPPackageHandler.getInstance().initHandler();
        return true;
    }

    @Override
    public abstract String getProviderName();

    public String getUrl() {
        // Chosen per call, so each package keeps the URL that was current when it was created.
        if(isProduction()){
            return getModel().prodUrl;
        } else {
            return getModel().betaUrl;
        }
    }

    @Override
    public boolean hasDebugView(){
        return true;
    }

    @Override
    public void showDebugView(Context context){
        // Opens the screen that lists the pending queue.
        Intent intent = new Intent(context, TKHTTPPackageQueueActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getSDKVersion(){
        return "3.1.6";
    }

    protected void sendHTTPEvent(String eventName, JsonObject params){
        // The URL is fixed now, while the production flag in the body is read only at send time.
        TKHTTPPackage pack = new TKHTTPPackage(getUrl(), eventName, getCommonParams(), params);
        TKHTTPPackageHandler.getInstance().addPackage(pack);
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel erm, String name, JsonObject param) {
       sendHTTPEvent(name, param);
        return true;
    }

    @Override
    public boolean trackStandardPurchase(TKEventRecorderModel erm, float revenue, String currency, JsonObject params){
        // Copying leaves the caller's object unchanged; params must be non-null. For example,
        // revenue 9.99 and currency "USD" add those two fields, then the event is sent as
        // "purchase".
        JsonObject newParams = params.deepCopy();
        newParams.addProperty("revenue", Float.valueOf(revenue));
        newParams.addProperty("currency", currency);
        sendHTTPEvent("purchase", newParams);
        return true;
    }

    @Override
    public boolean trackStandardLevelAchieved(TKEventRecorderModel erm, int level, JsonObject param){
        // Same copy-then-extend pattern, sent under the fixed name "level_achieved".
        JsonObject newParams = param.deepCopy();
        newParams.addProperty("level", Integer.valueOf(level));
        sendHTTPEvent("level_achieved", newParams);
        return true;
    }
}
