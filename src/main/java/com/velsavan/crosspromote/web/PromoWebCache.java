/*
 * Holds one process-wide PromoWebView that loads a page ahead of time and is later attached to and
 * detached from a container view. preload starts loading only if the view does not already hold
 * that url. isReady needs the page both loaded and finished, and show attaches it only then.
 */
package com.velsavan.crosspromote.web;

import android.content.Context;
import android.view.ViewGroup;

public class PromoWebCache {
    private static PromoWebCache instance;
    private static final Object lock = new Object();

    private PromoWebView webView;

    //region singleton

    public static PromoWebCache getInstance(Context context)
    {
        if(instance == null) {
            synchronized (lock) {
                instance = new PromoWebCache(context);
            }
        }
        return instance;
    }

    private PromoWebCache(Context context) {
        webView = new PromoWebView(context);
    }


    //endregion

    public void preload(String url){
        if(webView.hasUrl(url)) {
            return;
        }

        webView.load(url);
    }

    public boolean isReady(String url){
        return webView.hasUrl(url) && webView.isFinished(url);
    }

    /**
     * Returns false without touching the container while the page is still loading.
     */
    public boolean show(String url, ViewGroup container) {
        if(isReady(url)) {

            webView.attach(url, container);
            return true;
        }

        return false;
    }

    public boolean release(ViewGroup container) {
        webView.detach(container);
        return  true;
    }


}
