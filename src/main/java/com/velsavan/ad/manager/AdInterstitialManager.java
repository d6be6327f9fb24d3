/*
 * Interstitial placement manager: passes the interstitial placement map from AdConfigManager to
 * the shared base setup and identifies itself as "interstitial".
 */
package com.velsavan.ad.manager;

import android.app.Activity;

public class AdInterstitialManager extends BasePlacementManager {

    public AdInterstitialManager(Activity activity) {
        super(activity);
    }

    public void init(Activity activity) {
        initWithConfig(activity, AdConfigManager.getInstance().getInterstitialAdPlacementMap());
    }

    @Override
    public String getAdType(){
        return "interstitial";
    }

}
