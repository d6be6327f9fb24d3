/*
 * Builds one BannerInstance per configured unit at init and keeps them in sorted order, which
 * serves as the preference order for both picking and swapping. While shown is set, cache() starts
 * loads on idle units, and each load success displays the new unit if it ranks ahead of the
 * current one. showBanner sets shown and either displays the first ready unit or forces a cache
 * round; hideBanner clears it. Every change of the visible banner is reported to the manager's
 * AdBannerListeners as a height, 0 when none is visible. init must run first, since notifyHeight
 * uses bannerManager without a null check.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Banner logic of the v1 "banner" config: a plain list of units, all loaded while a banner is
 * requested (at most once per AD_BANNER_CACHE_INTERVAL), the highest-ecpm loaded one shown, and
 * swapped when a better one loads.
 */
public class BannerManagerV1 implements BannerController, AdInstanceListener {
    private static final String TAG = "ZAD:BannerV1 ->";

    private AdBannerManager bannerManager;
    private final List<BannerInstance> instances = new ArrayList<>();
    private boolean fullWidth = false;
    private boolean shown = false;
    private int offset = 0;
    private Activity activity;
    private BannerInstance currentBanner;
    private long lastCacheTime = 0L;

    @Override
    public void init(AdBannerManager manager) {
        bannerManager = manager;
        // Read once here, so a later config change does not reach this controller.
        fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
        List<Adunit> adunits = AdConfigManager.getInstance().getAdBannerList();
        // A missing list leaves instances empty: showBanner then only sets shown and nothing ever
        // loads.
        if (adunits == null) {
            return;
        }
        for (Adunit adunit : adunits) {
            // Any unit whose creator returns no BannerInstance, null included, is logged and left
            // out.
            AdInstance instance = AdInstanceCreator.createBanner(adunit, this);
            if (instance instanceof BannerInstance) {
                instances.add((BannerInstance) instance);
            } else {
                LogTool.e(TAG, "no banner instance for adunit: " + adunit);
            }
        }
        // After sorting, topReadyInstance returns the first ready unit in comparator order, and
        // onAdLoadSucceed ranks with the same compareTo.
        Collections.sort(instances);
        LogTool.i(TAG, "BannerManagerV1 inited with %d banners.", instances.size());
    }

    /**
     * V1 has no placement.
     */
    @Override
    public Placement getPlacement() {
        return null;
    }

    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public void cache() {
        // Loads run only while the manager is enabled and a banner is wanted.
        if (bannerManager == null || !bannerManager.isEnabled() || !shown) {
            return;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        // If the clock moved back, a stored time in the future would block every round until the
        // clock caught up, so it is reset.
        if (lastCacheTime > now) {
            lastCacheTime = 0L;
        }
        if (now - lastCacheTime < AdConstant.AD_BANNER_CACHE_INTERVAL) {
            return;
        }
        // Stamped before the loop, so the round counts toward the interval even if every unit is
        // skipped.
        lastCacheTime = now;
        for (BannerInstance instance : instances) {
            // Only idle units start a load; the result of checkAndCache is not looked at here.
            if (instance == currentBanner || instance.isReady() || instance.isLoading()) {
                continue;
            }
            instance.checkAndCache();
        }
    }

    @Override
    public void showBanner(int offset, Activity activity) {
        // A second call without hideBanner keeps the first offset and activity.
        if (shown) {
            LogTool.e(TAG, "showBanner failed, banner is already shown.");
            return;
        }
        shown = true;
        this.offset = offset;
        // A null activity falls back to the activity AdManager currently holds.
        this.activity = activity != null ? activity : AdManager.getInstance().getActivity();
        BannerInstance best = topReadyInstance();
        if (best == null) {
            // Clearing the stamp lets this forced round bypass the interval; the banner then
            // appears through onAdLoadSucceed.
            lastCacheTime = 0L;
            cache();
            return;
        }
        display(best);
    }

    private BannerInstance topReadyInstance() {
        for (BannerInstance instance : instances) {
            if (instance.isReady()) {
                return instance;
            }
        }
        return null;
    }

    private void display(BannerInstance banner) {
        // The old banner is hidden before the new one is shown, so at most one view is attached.
        if (currentBanner != null) {
            currentBanner.hide();
        }
        currentBanner = banner;
        currentBanner.setActivity(activity);
        currentBanner.setShowOffset(offset);
        // On a failed show the old banner is already hidden, so nothing is visible and no height
        // is sent until another load succeeds.
        if (!currentBanner.show()) {
            currentBanner = null;
            return;
        }
        notifyHeight((int) getBannerHeight());
    }

    private void notifyHeight(int height) {
        for (AdBannerListener listener : bannerManager.getAdBannerListeners()) {
            listener.onAdHeightChanged(height);
        }
    }

    @Override
    public void hideBanner() {
        // Cleared even when nothing is displayed, so loads finishing afterwards are not put on
        // screen.
        shown = false;
        if (currentBanner == null) {
            return;
        }
        currentBanner.hide();
        currentBanner = null;
        activity = null;
        notifyHeight(0);
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean isShowing() {
        return currentBanner != null;
    }

    @Override
    public float getBannerHeight() {
        // While shown this returns the manager's height even if no banner is currently displayed.
        if (shown && bannerManager != null) {
            return bannerManager.getBannerAdSizeHeight();
        }
        return 0.0f;
    }

    @Override
    public String getAdInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nBannerV1 : shown = ").append(shown);
        for (BannerInstance instance : instances) {
            sb.append("\n").append(instance.adunit.partner).append(" : ").append(instance.adunit.id)
                    .append(" , ecpm : ").append(instance.adunit.ecpm)
                    .append(" , ready : ").append(instance.isReady());
        }
        if (currentBanner != null) {
            sb.append("\nCurrentBanner:").append(currentBanner.adunit.partner).append(" : ").append(currentBanner.adunit.id);
        }
        return sb.toString();
    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        // A unit loaded after hiding stays ready, and a later showBanner picks it up through
        // topReadyInstance.
        if (!shown) {
            return;
        }
        // With the current banner third in sorted order, a load by the first unit gives compareTo
        // below 0 and swaps it in, while a fifth-ranked load stays cached.
        if (currentBanner == null || adInstance.compareTo(currentBanner) < 0) {
            display((BannerInstance) adInstance);
        }
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError error) {
        LogTool.e(TAG, "banner load failed %s:%s %s", adInstance.adunit.partner, adInstance.adunit.id, error.getErrorMessage());
    }

    @Override
    public void onAdOpened(AdInstance adInstance) {
        LogTool.i(TAG, "banner opened: " + adInstance);
    }

    @Override
    public void onAdOpenFailed(AdInstance adInstance) {
        // Unlike onAdClosed, an open failure reports height 0 but starts no new cache round.
        if (adInstance == currentBanner) {
            currentBanner = null;
            notifyHeight(0);
        }
    }

    @Override
    public void onAdRewarded(AdInstance adInstance) {
        LogTool.i(TAG, "banner rewarded: " + adInstance);
    }

    @Override
    public void onAdClicked(AdInstance adInstance) {
        LogTool.i(TAG, "banner clicked: " + adInstance);
    }

    @Override
    public void onAdClosed(AdInstance adInstance) {
        // The throttle is reset and a round started at once so a replacement loads; no height is
        // sent until one is displayed.
        if (adInstance == currentBanner) {
            currentBanner = null;
            lastCacheTime = 0L;
            cache();
        }
    }
}
