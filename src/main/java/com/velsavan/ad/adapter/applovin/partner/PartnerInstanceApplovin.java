/*
 * Registers the AppLovin SDK as the ad partner "applovin". On class load it sets the SDK's
 * mediation provider. initialize applies stored user consent and starts the SDK, and the factory
 * methods build zone-based interstitial, rewarded and banner instances for ad units assigned to
 * this partner. After starting the SDK, initialize also initializes the partner runtime registered
 * as "applovinMax", so both AppLovin partners are started from here.
 */
package com.velsavan.ad.adapter.applovin.partner;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.applovin.zone.ApplovinBannerInstance;
import com.velsavan.ad.adapter.applovin.zone.ApplovinInterInstance;
import com.velsavan.ad.adapter.applovin.zone.ApplovinRVInstance;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.ZenApp;

public class PartnerInstanceApplovin extends PartnerInstance {

    static {
        LogTool.i("max PartnerInstanceApplovin loaded.");
        if(AdManager.getInstance().getPartnerManager().getMediationProviderPartner().equals("applovin")){
            AppLovinSdk.getInstance(AdManager.getInstance().getActivity()).setMediationProvider("max");
        } else {
            AppLovinSdk.getInstance(AdManager.getInstance().getActivity()).setMediationProvider("mopub");
        }

    }

    @Override
    public String getSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getMediationProvider() {
        if(getAdPartner() != null && getAdPartner().useAsMediationProvider){
            return "max";
        } else {
            return null;
        }
    }

    public void registerAsMediationProvider(AdPartner adPartner) {
        // Unlike the static block, this decides by the partner's own flag, and does nothing when
        // the flag is false.
        if(adPartner.useAsMediationProvider) {
            LogTool.i("max PartnerInstanceApplovin registerAsMediationProvider.");
            AppLovinSdk.getInstance(AdManager.getInstance().getActivity()).setMediationProvider("max");
        }
    }

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
        LogTool.i("max PartnerInstanceApplovin initialize.");
        // Consent is written before initializeSdk is called. When consent has not been collected,
        // no privacy setting is set here.
        if (ZenApp.getInstance().getUserConsent().getHasGotUserConsent()) {
            setUserConsentAccepted(ZenApp.getInstance().getUserConsent().getConsentType());
        }

        // The listener learns of success only from the SDK callback, which can arrive after this
        // method has already returned true.
        AppLovinSdk.initializeSdk(AdManager.getInstance().getActivity().getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                if (null != listener) {
                    listener.onInitialized(true);
                }
            }
        });

        // The Max partner is started with a null listener, so its own success report goes nowhere.
        // Nothing happens if no runtime is registered under that name.
        PartnerInstance instance = AdManager.getInstance().getPartnerManager().getPartnerRuntime("applovinMax");
        if (instance != null) {
            instance.init(adPartner, null);
        }
        return true;
    }

    @Override
    public void setUserConsentAccepted(String consentType) {
        // "gdpr" marks consent as given and "ccpa" turns do-not-sell off; null or any other type
        // leaves the privacy settings unchanged.
        if (consentType != null && consentType.equals("gdpr")) {
            AppLovinPrivacySettings.setHasUserConsent(true, AdManager.getInstance().getActivity());
        }
        if (consentType != null && consentType.equals("ccpa")) {
            AppLovinPrivacySettings.setDoNotSell(false, AdManager.getInstance().getActivity());
        }
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        // Ad units that belong to another partner, or a missing unit or listener, yield null
        // instead of an instance.
        if(adunit != null && adInstanceListener != null && "applovin".equals(adunit.partner)){
            return new ApplovinInterInstance(adunit, adInstanceListener, group);
        }
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        if(adunit != null && adInstanceListener != null && "applovin".equals(adunit.partner)){
            return new ApplovinRVInstance(adunit, adInstanceListener, group);
        }
        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener adInstanceListener) {
        if(adunit != null && adInstanceListener != null && "applovin".equals(adunit.partner)){
            return new ApplovinBannerInstance(adunit, adInstanceListener);
        }
        return null;
    }

    @Override
    public String getPartnerName() {
        return "applovin";
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
