/*
 * Rewarded video placement manager: init passes AdConfigManager's rewarded video placement map to
 * BasePlacementManager, and getAdType reports rewardedVideo.
 */
package com.velsavan.ad.manager;

import android.app.Activity;

public class AdRewardedVideoManager extends BasePlacementManager {
    public AdRewardedVideoManager(Activity currentActivity) {
        super(currentActivity);
    }

    public void init(Activity activity) {
        super.initWithConfig(activity, AdConfigManager.getInstance().getRewardedVideoAdPlacementMap());
    }


    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}
