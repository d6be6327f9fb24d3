/*
 * Loads and holds an AppLovin banner view for one ad unit. It forwards the SDK's load result and
 * the show and hide transitions to the base banner instance's callbacks.
 */
package com.velsavan.ad.adapter.applovin.zone;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.util.DeviceTool;

public class ApplovinBannerInstance extends BannerInstanceV2 implements AppLovinAdLoadListener {
    private final String TAG = "ZAD:ZAD "+"ApplovinBannerInstance ->";

    /**
     * Set only by cacheImpl, so getBanner returns null until cacheImpl has run.
     */
    private AppLovinAdView mAdView;

    public ApplovinBannerInstance(Adunit adunit, AdInstanceListener adInstanceListener) {
        super(adunit, adInstanceListener);
    }

    @Override
    public boolean cacheImpl() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Tablets get the leaderboard size and other devices the standard banner size.
        if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity())) {
            mAdView = new AppLovinAdView(AppLovinAdSize.LEADER, adunit.id, AdManager.getInstance().getActivity());
        } else {
            mAdView = new AppLovinAdView(AppLovinAdSize.BANNER, adunit.id, AdManager.getInstance().getActivity());
        }

        mAdView.setAdLoadListener(this);
        // Each call builds a new view and destroys the previous one. The load result arrives through
        // adReceived or failedToReceiveAd, and true only means the request was sent.
        mAdView.loadNextAd();

        return true;
    }

    @Override
    public View getBanner() {
        return mAdView;
    }

    @Override
    public float getBannerHeight() {
        // This is the view's laid-out height in pixels, which is 0 until the view has been
        // measured and placed in a layout.
        return mAdView.getHeight();
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        onAdLoadSucceed();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The numeric SDK error code is passed on in string form; for example, -1 becomes "-1".
        onAdLoadFailed(String.valueOf(errorCode));
    }

    @Override
    protected void onAdHidden() {
        // The base handling runs first, then the listener is told the banner closed. onAdShown
        // mirrors this with onAdOpened.
        super.onAdHidden();
        onAdClosed();
    }

    @Override
    protected void onAdShown() {
        super.onAdShown();
        onAdOpened();
    }
}
