/*
 * Interstitial base class whose ready state ends once a loaded ad grows older than a validity
 * period, with separate periods for production and debug builds. Caching never loads directly
 * here: the instance is handed to the interstitial manager's cache queue.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Calendar;

/**
 * Base of the interstitial adapters: ready while loaded and not older than the validity period;
 * a cache request is queued until the partner is ready.
 */
public abstract class InterInstance extends AdInstance {

    public InterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    protected boolean isExpired() {
        // With no recorded load time or nothing loaded, the ad never counts as expired.
        if (loadedTime <= 0 || !isLoaded) {
            return false;
        }
        long period = AdManager.isProduction() ? AdConstant.AD_VALIDITY_PERIOD_INTERSTITIAL
                : AdConstant.AD_VALIDITY_PERIOD_INTERSTITIAL_DEBUG;
        // Elapsed wall-clock milliseconds since loadedTime; an age exactly equal to the period
        // still counts as valid.
        return (Calendar.getInstance().getTimeInMillis() - loadedTime) > period;
    }

    @Override
    protected void checkAndCacheImpl() {
        // If no interstitial manager exists yet, the request is dropped without a log.
        if (AdManager.getInstance().getInterstitialManager() != null) {
            AdManager.getInstance().getInterstitialManager().addToCacheQueue(this);
        }
    }
}
