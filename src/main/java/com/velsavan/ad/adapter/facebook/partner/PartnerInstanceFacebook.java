/*
 * Configures the Audience Network SDK and creates this partner's interstitial and rewarded-video
 * instances. initialize sets test mode, data-processing options from the stored user consent and
 * the test devices, then starts the SDK. It reports success to the listener right away, without an
 * SDK completion callback. The create methods return an instance only for ad units whose partner
 * field equals the facebook constant, and null otherwise.
 */
package com.velsavan.ad.adapter.facebook.partner;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.facebook.interstitial.FBInterInstance;
import com.velsavan.ad.adapter.facebook.rewardedvideo.FacebookRVInstance;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.ZenApp;

public class PartnerInstanceFacebook extends PartnerInstance {

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener adUnit) {
        // Test mode is on in every non-production build.
        AdSettings.setTestMode(!AdManager.isProduction());

        // With consent, an empty option list is set; without it, the "LDU" option is set with both
        // extra integer arguments at zero.
        if (ZenApp.getInstance().getUserConsent().getHasGotUserConsent()) {
            AdSettings.setDataProcessingOptions(new String[]{});
        } else {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        }

        // Requires AdManager to already hold an activity, because the SDK receives that activity's
        // application context.
        AudienceNetworkAds.initialize(AdManager.getInstance().getActivity().getApplicationContext());

        AdSettings.addTestDevices(AdConfigManager.getInstance().getTestDeviceList());

        if (adUnit != null) {
            // The listener is optional, and success is reported synchronously within this call.
            adUnit.onInitialized(true);
        }

        return true;
    }

    @Override
    public void setUserConsentAccepted(String keywords) {
        // After the base class records the consent, the option list is emptied, the same as the
        // consented branch of initialize.
        super.setUserConsentAccepted(keywords);

        AdSettings.setDataProcessingOptions(new String[] {});
    }

    @Override
    public AdInstance createInterstitial(Adunit adUnit, AdInstanceListener listener, AdunitGroup options) {
        // A missing unit or listener yields null rather than an exception.
        if (adUnit == null || listener == null)
            return null;

        if (AdConstant.AD_PARTNER_FACEBOOK.equals(adUnit.partner))
            return new FBInterInstance(adUnit, listener, options);

        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adUnit, AdInstanceListener listener, AdunitGroup options) {
        if (adUnit == null || listener == null)
            return null;

        if (AdConstant.AD_PARTNER_FACEBOOK.equals(adUnit.partner))
            return new FacebookRVInstance(adUnit, listener, options);

        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getPartnerName() {
        return AdConstant.AD_PARTNER_FACEBOOK;
    }

    @Override
    public String getSDKVersion() {
        return "6.0.0";
    }
}
