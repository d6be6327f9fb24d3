/*
 * Preloads one cross-promotion page and opens it in CrossPromoteActivity once it is ready. init
 * must be called first: it stores the activity and the shared PromoWebCache and starts the
 * preload, and both isReady and showCrossPromoteAd depend on that state.
 */
package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.crosspromote.web.PromoWebCache;

/**
 * Manager class handling the cross promote between apps.
 */
public class CrossPromoteManager{

    private static final String logTag = "ZAD:" + CrossPromoteManager.class.getSimpleName();

    private static final CrossPromoteManager instance = new CrossPromoteManager();
    public static CrossPromoteManager getInstance() {
        return instance;
    }
    private CrossPromoteManager() {}

    //region Web related
    private String adUrl = System.getProperty("host.crosspromote", "https://crosspromote.example/sample/index.html");

    //endregion

    private PromoWebCache promoCache;

    private Activity activity;

    public boolean init(Activity activity) {
        this.activity = activity;

        promoCache = PromoWebCache.getInstance(activity);
        cache();

        return true;
    }

    /**
     * The cache skips a url it already holds, so calling this again does not reload the page.
     */
    public void cache(){
        promoCache.preload(this.adUrl);
    }

    public boolean isReady(){
        return promoCache.isReady(this.adUrl);
    }

    public void showCrossPromoteAd() {
        if (!isReady()){
            AdLogger.error(logTag, "Cross promote ad is not yet ready!");
            return; //do nothing if not ready
        }

        // The url is sent as the "url" extra, which CrossPromoteActivity reads to find the same
        // cached page.
        Intent intent = new Intent(activity, CrossPromoteActivity.class);
        intent.putExtra("url", adUrl);
        activity.startActivity(intent);
    }

}
