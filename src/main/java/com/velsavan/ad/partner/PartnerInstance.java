package com.velsavan.ad.partner;

import android.app.Application;

import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

/**
 * One ad network inside the layer. AdPartnerManager creates each subclass by reflection (so it
 * needs a public no-arg constructor), initializes it and asks it for ad instances.
 */
public abstract class PartnerInstance implements InstanceCreator {
    private static final String TAG = "ZAD:PartnerInstance ->";

    private AdPartner adPartner;
    private boolean isBanned = false;
    private boolean isReadyToUse = false;

    public interface OnInitializeListener {
        void onInitialized(boolean success);
    }

    public abstract String getPartnerName();

    public abstract String getSDKVersion();

    /**
     * Starts the network's SDK. The listener, which may be null, is told the outcome.
     */
    protected abstract boolean initialize(AdPartner adPartner, OnInitializeListener listener);

    /**
     * Partners of priority 0 are started without waiting for the one before them.
     */
    public int getPriority() {
        return 1;
    }

    /**
     * Keeps the config entry, then starts the SDK. The partner is ready to use once the SDK
     * reports success.
     */
    public void init(AdPartner adPartner, final OnInitializeListener listener) {
        this.adPartner = adPartner;
        if (adPartner != null) {
            this.isBanned = adPartner.banned;
        }
        boolean started = false;
        try {
            started = initialize(adPartner, new OnInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    isReadyToUse = success;
                    if (listener != null) {
                        listener.onInitialized(success);
                    }
                }
            });
        } catch (Exception e) {
            LogTool.e(TAG, "initialize %s failed: %s", getPartnerName(), e.getMessage());
        }
        if (!started) {
            isReadyToUse = false;
            if (listener != null) {
                listener.onInitialized(false);
            }
        }
    }

    public AdPartner getAdPartner() {
        return adPartner;
    }

    public String getMediationProvider() {
        return null;
    }

    public void setUserConsentAccepted(String consentType) {
        LogTool.i(TAG, "%s user consent accepted: %s", getPartnerName(), consentType);
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    public boolean hasDebugView() {
        return false;
    }

    public void showDebugView() {
        LogTool.e(TAG, "%s has no debug view.", getPartnerName());
    }

    /**
     * Banned by the server config, or running on a device the bad-device rules list for this
     * network.
     */
    public boolean getIsBanned() {
        return isBanned || BadDeviceManager.getInstance().isBadDeviceFor(getPartnerName());
    }

    public void setBanned(boolean banned) {
        this.isBanned = banned;
    }

    public boolean getIsReadyToUse() {
        return isReadyToUse;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return null;
    }
}
