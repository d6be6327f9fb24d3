/*
 * Static facade that forwards each create call to a single shared InstanceCreator. A caller gets
 * null in two cases: when no creator is set, which is also logged, and when the creator has
 * nothing for that unit. Every caller must therefore handle null.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

/**
 * Static entry the ad model uses to build instances. AdManager.init sets the partner manager as
 * the creator; before that every call returns null.
 */
public class AdInstanceCreator {
    /**
     * One creator is shared by all callers; setInstanceCreator replaces it as a whole and can also
     * set it back to null.
     */
    private static InstanceCreator instanceCreator = null;

    public static void setInstanceCreator(InstanceCreator creator) {
        instanceCreator = creator;
    }

    public static AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        // Each method repeats this null check and logs under the same tag before forwarding.
        if (instanceCreator == null) {
            LogTool.e("ZAD:AdInstanceCreator ->", "createInterstitial failed, no instance creator set.");
            return null;
        }
        return instanceCreator.createInterstitial(adunit, listener, adunitGroup);
    }

    public static AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (instanceCreator == null) {
            LogTool.e("ZAD:AdInstanceCreator ->", "createRewardedVideo failed, no instance creator set.");
            return null;
        }
        return instanceCreator.createRewardedVideo(adunit, listener, adunitGroup);
    }

    /**
     * The two banner kinds take no ad unit group, unlike the interstitial and rewarded video
     * calls.
     */
    public static AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        if (instanceCreator == null) {
            LogTool.e("ZAD:AdInstanceCreator ->", "createBannerV2 failed, no instance creator set.");
            return null;
        }
        return instanceCreator.createBannerV2(adunit, listener);
    }

    public static AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        if (instanceCreator == null) {
            LogTool.e("ZAD:AdInstanceCreator ->", "createBanner failed, no instance creator set.");
            return null;
        }
        return instanceCreator.createBanner(adunit, listener);
    }
}
