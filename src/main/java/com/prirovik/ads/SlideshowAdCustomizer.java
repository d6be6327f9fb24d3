package com.prirovik.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.manager.AgePolicyManager;

/**
 * The app's settings for the ad layer: its preferences file (the same "zad_local_setting" file the
 * layer opens itself), the ad config server (setting "host.adconfig", the SDK's API host by
 * default), the BI server (setting "host.bi") and the age policy kept in those preferences.
 */
public class SlideshowAdCustomizer extends AdManagerCustomizer {

    @Override
    public String getAdConfigServerUrl(boolean production) {
        return System.getProperty("host.adconfig",
                production ? "https://api.sdkhost.example" : "https://api-beta.sdkhost.example");
    }

    @Override
    public String getBiServerUrl(boolean production) {
        return System.getProperty("host.bi",
                production ? "https://collector.sdkhost.example" : "https://collector-beta.sdkhost.example");
    }

    @Override
    public SharedPreferences getPreferences(String prefKey, Context context) {
        return context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
    }

    @Override
    public AgePolicyManager createAgePolicy(SharedPreferences prefs) {
        return new AgePolicyManager(prefs);
    }
}
