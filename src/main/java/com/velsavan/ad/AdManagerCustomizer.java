/*
 * Abstract hook passed to AdManager.init to supply environment-specific settings: config and BI
 * server URLs chosen by the production flag, a preferences store per key, and an age policy built
 * from preferences. Tracking uses the shared DefaultTrackingProvider unless a subclass overrides
 * getTrackingProvider.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.tracking.DefaultTrackingProvider;
import com.velsavan.ad.tracking.ITrackingProvider;

public abstract class AdManagerCustomizer {
    private final String tag = "ZAD:AdManagerCustomizer";

    public ITrackingProvider getTrackingProvider(Activity activity) {
        return DefaultTrackingProvider.getInstance();
    }

    public abstract String getAdConfigServerUrl(boolean production);
    public abstract String getBiServerUrl(boolean production);

    public abstract SharedPreferences getPreferences(String prefKey, Context context);
    public abstract AgePolicyManager createAgePolicy(SharedPreferences prefs);
}
