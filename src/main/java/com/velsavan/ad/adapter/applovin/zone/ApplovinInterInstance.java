/*
 * Shows AppLovin zone interstitials. cacheImpl asks the SDK ad service for the next ad of the
 * unit's zone and keeps it, isReady requires that stored ad, showImpl renders it in a dialog
 * created once per instance, and releaseAd drops it. Display and click events from the dialog are
 * forwarded to the base instance's opened, closed and clicked callbacks.
 */
package com.velsavan.ad.adapter.applovin.zone;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.HashMap;
import java.util.Map;

public class ApplovinInterInstance extends InterInstance{
    /**
     * Shared by all instances and keyed by ad unit id. A later instance with the same id replaces
     * the earlier entry, and no code here removes entries.
     */
    private static Map<String,ApplovinInterInstance> id2Instance = new HashMap<>();

    AppLovinInterstitialAdDialog alInterstitial;
    private AppLovinAd interstitialAd;

    public ApplovinInterInstance(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup group) {
        super(adunit, adInstanceListener, group);
        id2Instance.put(adunit.id, this);

        alInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdManager.getInstance().getActivity()), AdManager.getInstance().getActivity());
        // The dialog's events are delivered to this instance. Events for an unmapped zone are
        // dropped.
        alInterstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                // The map is only checked for the zone id; the event always goes to the enclosing
                // instance, not to the mapped one.
                if (id2Instance.containsKey(ad.getZoneId())) {
                    ApplovinInterInstance.this.onAdOpened();
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                if (id2Instance.containsKey(ad.getZoneId())) {
                    ApplovinInterInstance.this.onAdClosed();
                }
            }
        });

        alInterstitial.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (id2Instance.containsKey(appLovinAd.getZoneId())) {
                    ApplovinInterInstance.this.onAdClicked();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Needs both a received ad and base readiness. releaseAd makes this false until the next
        // successful load.
        return interstitialAd != null && super.isReady();
    }

    @Override
    public boolean cacheImpl() {
        // The load is asynchronous: true only means the request was issued, and the outcome
        // arrives through the listener below.
        AppLovinSdk.getInstance(AdManager.getInstance().getActivity()).getAdService().loadNextAdForZoneId(adunit.id, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                interstitialAd = appLovinAd;
                onAdLoadSucceed();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onAdLoadFailed("[ApppLovin] Interstitial ad failed to load. Error code : " + errorCode);
            }
        });

        return true;
    }

    @Override
    public boolean showImpl() {
        // Renders whatever ad the last successful load stored, so readiness should be checked
        // first.
        alInterstitial.showAndRender(interstitialAd);
        return true;
    }

    @Override
    public void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
