/*
 * Provides AdMob as the partner named "admob". It reports that name, a priority of 0 and the SDK
 * version string. initialize starts the Mobile Ads SDK, merges test device ids into its request
 * configuration and reports success. The factory methods build the interstitial, rewarded video
 * and both banner adapters, but only for ad units whose partner field is exactly "admob".
 */
package com.velsavan.ad.adapter.admob.partner;

import com.google.android.gms.ads.MobileAds;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.admob.banner.AdMobBannerInstanceV1;
import com.velsavan.ad.adapter.admob.banner.AdMobBannerInstanceV2;
import com.velsavan.ad.adapter.admob.interstitial.AdMobInterInstance;
import com.velsavan.ad.adapter.admob.rewardedvideo.AdMobRVInstance;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.util.Utils;

import java.util.List;

public class PartnerInstanceAdmob extends PartnerInstance {
    @Override
    public String getPartnerName() {
        return "admob";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getSDKVersion() {
        try {
            // Any exception while reading the SDK version gives an empty string instead of
            // propagating.
            return MobileAds.getVersionString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
        // Initialization runs with the activity held by AdManager, not the application context.
        MobileAds.initialize(AdManager.getInstance().getActivity());
        List<String> testDeviceIds = AdConfigManager.getInstance().getTestDeviceList();
        if (Utils.isEmulator()) {
            // On an emulator, one fixed id is added to the list returned by the config manager
            // before the list is applied.
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        }
        // apply the test device ids to the current request configuration
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .build());

        // The listener is told true as soon as these calls return, without waiting for any
        // completion signal from the SDK.
        if (listener != null) {
            listener.onInitialized(true);
        }
        return true;
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        // Returns null unless the unit and listener are both non-null and the partner is exactly
        // "admob". The check is case-sensitive, and calling equals on the literal copes with a
        // null partner.
        if (adunit != null && instanceListener != null && "admob".equals(adunit.partner)) {
            return new AdMobInterInstance(adunit, instanceListener, adunitGroup);
        } else {
            return null;
        }
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        if (adunit != null && instanceListener != null && "admob".equals(adunit.partner)) {
            // Rewarded video, like interstitials, also receives the unit group. The banner
            // factories below do not.
            return new AdMobRVInstance(adunit, instanceListener, adunitGroup);
        } else {
            return null;
        }
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener instanceListener) {
        if (adunit != null && instanceListener != null && "admob".equals(adunit.partner)) {
            // Builds the second-generation banner, which reports load results through its base
            // class's hooks.
            return new AdMobBannerInstanceV2(adunit, instanceListener);
        } else {
            return null;
        }
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener instanceListener) {
        if (adunit != null && instanceListener != null && "admob".equals(adunit.partner)) {
            // Builds the first-generation banner, which tracks its own loading flags and passes
            // events straight to the listener.
            return new AdMobBannerInstanceV1(adunit, instanceListener);
        } else {
            return null;
        }
    }
}
