/*
 * Tracks whether its banner is on screen. showImpl attaches the banner and, only when that
 * succeeds, marks it visible; hide and releaseAd clear the mark again. A cache request is dropped
 * with an error log while the partner manager reports the partner as not ready, and readiness is
 * the loaded flag alone.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.LogTool;

/**
 * Banner of the "banner2" config, shown by BannerManagerV2 from its placement. A load starts as
 * soon as the partner is ready.
 */
public abstract class BannerInstanceV2 extends BannerInstance {
    private static final String TAG = "ZAD:BannerInstanceV2 ->";

    /**
     * Set only by onAdShown, and cleared by onAdHidden and releaseAd; isBannerVisible reads it.
     */
    private boolean bannerVisible = false;

    protected BannerInstanceV2(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    /**
     * Height of the banner view in pixels as laid out.
     */
    public float getBannerHeight() {
        // Gives 0 while no banner object exists.
        return getBanner() == null ? 0 : getBanner().getHeight();
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    @Override
    public boolean isReady() {
        // Only the loaded flag counts; no age or expiry check applies, unlike interstitials.
        return isLoaded;
    }

    @Override
    public void releaseAd() {
        // The view is detached and the flag cleared directly, not through onAdHidden, so no
        // "hidden" line is logged.
        detachBanner();
        bannerVisible = false;
    }

    @Override
    protected void checkAndCacheImpl() {
        // A skipped cache is not retried here; a later checkAndCacheImpl call has to try again.
        if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(adunit.partner)) {
            LogTool.e(TAG, "banner %s:%s not cached, partner is not ready.", adunit.partner, adunit.id);
            return;
        }
        cache();
    }

    @Override
    protected boolean showImpl() {
        // A failed attach returns false and leaves bannerVisible as it was.
        if (!attachBanner()) {
            return false;
        }
        onAdShown();
        return true;
    }

    @Override
    public void hide() {
        // The base hide runs first, then the visibility flag is cleared.
        super.hide();
        onAdHidden();
    }

    protected void onAdShown() {
        bannerVisible = true;
        LogTool.i(TAG, "banner shown: " + adunit);
    }

    protected void onAdHidden() {
        bannerVisible = false;
        LogTool.i(TAG, "banner hidden: " + adunit);
    }
}
