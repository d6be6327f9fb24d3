/*
 * Wraps an AppLovin MAX banner view as a BannerInstanceV2. The constructor creates the MaxAdView
 * for the current activity, registers this object as its listener and sizes it. cacheImpl then
 * starts a load, and each SDK callback is logged and, where a hook exists, forwarded to the base
 * class. getBanner hands out that same view for placing on screen.
 */
package com.velsavan.ad.adapter.applovin.max;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.po.Adunit;

public class ApplovinMaxBannerInstance extends BannerInstanceV2 implements MaxAdViewAdListener {

    private MaxAdView adView;

    @Override
    public View getBanner() {
        return adView;
    }

    @Override
    public float getBannerHeight() {
        // Reads the view's laid-out height, which Android reports as 0 until the view has gone
        // through layout; it is not the height given in the constructor's layout params.
        return adView.getHeight();
    }

    public ApplovinMaxBannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
        Activity activity = AdManager.getInstance().getActivity();
        adView = new MaxAdView(adunit.id, activity);
        adView.setListener(this);
        // Full parent width, with the height taken from getAdSizeBannerHeight().
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAdSizeBannerHeight()));
    }

    @Override
    public boolean cacheImpl() {
        adView.loadAd();
        return true;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        LogTool.v("ZAD:", "onAdLoaded: " + ad.toString());
        onAdLoadSucceed();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        LogTool.v("ZAD:", "onAdLoadFailed: " + adUnitId + " errorCode: " + errorCode);
        // Calls the base class's one-argument onAdLoadFailed(String), a different overload from
        // this two-argument SDK callback, so it does not recurse.
        onAdLoadFailed(String.format("ApplovinMaxBanner adLoadFailed: %s: %d", adUnitId, errorCode));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LogTool.v("ZAD:", "onAdHidden: " + ad.toString());
        onAdClosed();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        LogTool.v("ZAD:", "onAdDisplayFailed: " + ad.toString() + " errorCocde: " + errorCode);
        onAdOpenFailed();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LogTool.v("ZAD:", "onAdDisplayFailed: " + ad.toString());
        onAdOpened();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LogTool.v("ZAD:", "onAdClicked: " + ad.toString());
        onAdClicked();
    }

    @Override
    public boolean isMediationInstance() {
        return true;
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        LogTool.v("ZAD:", "onAdExpanded: " + ad.toString());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        LogTool.v("ZAD:", "onAdCollapsed: " + ad.toString());
    }
}
