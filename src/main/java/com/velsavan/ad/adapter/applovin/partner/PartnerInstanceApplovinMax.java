/*
 * Exposes the AppLovin MAX mediation layer as the partner "applovinMax". It builds MAX
 * interstitial, rewarded and banner instances for ad units tagged with that partner name, and
 * opens the SDK's mediation debugger. It does no SDK setup of its own; the SDK is started by the
 * "applovin" partner, whose initialize calls init on this runtime.
 */
package com.velsavan.ad.adapter.applovin.partner;

import com.applovin.sdk.AppLovinSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.applovin.max.ApplovinMaxBannerInstance;
import com.velsavan.ad.adapter.applovin.max.ApplovinMaxInterInstance;
import com.velsavan.ad.adapter.applovin.max.ApplovinMaxRVInstance;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

public class PartnerInstanceApplovinMax extends PartnerInstance {
    @Override
    public String getSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
        // Success is reported at once and synchronously, without waiting for any SDK callback.
        if (null != listener) {
            listener.onInitialized(true);
        }
        return true;
    }

    @Override
    public boolean hasDebugView() {
        return true;
    }

    @Override
    public void showDebugView() {
        // Uses the SDK instance for the current AdManager activity, so an activity must be
        // available when this is called.
        AppLovinSdk.getInstance(AdManager.getInstance().getActivity()).showMediationDebugger();
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        // Only ad units whose partner is exactly "applovinMax" are accepted; any other value, or a
        // null unit or listener, returns null.
        if (adunit != null && adInstanceListener != null && "applovinMax".equals(adunit.partner)) {
            return new ApplovinMaxInterInstance(adunit, adInstanceListener, group);
        }
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        if (adunit != null && adInstanceListener != null && "applovinMax".equals(adunit.partner)) {
            return new ApplovinMaxRVInstance(adunit, adInstanceListener, group);
        }
        return null;
    }


    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener adInstanceListener) {
        if(adunit != null && adInstanceListener != null && "applovinMax".equals(adunit.partner)){
            return new ApplovinMaxBannerInstance(adunit, adInstanceListener);
        }
        return null;
    }

    @Override
    public String getPartnerName() {
        return "applovinMax";
    }
}
