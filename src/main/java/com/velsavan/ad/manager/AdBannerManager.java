/*
 * Fronts the banner system. It keeps an enabled flag persisted in the given SharedPreferences
 * under the banner type key, plus a list of listeners. On init it picks one of two banner
 * controllers from the config, then passes caching, showing, hiding and size queries on to that
 * controller. Before init runs, every method that forwards returns a neutral result: false, null,
 * zero, or no action. init does its work only once per instance.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.banner.BannerController;
import com.velsavan.ad.manager.banner.BannerManagerV1;
import com.velsavan.ad.manager.banner.BannerManagerV2;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdBannerManager {
    private boolean initialized = false;
    private BannerController bannerImpl = null;
    private SharedPreferences preferences = null;
    /**
     * getAdBannerListeners returns this same list, not a copy, so callers can read and change it;
     * the list itself is not synchronized.
     */
    private List<AdBannerListener> listeners = new ArrayList<AdBannerListener>();

    private boolean enabled = false;

    public AdBannerManager(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;

        // Defaults to false when the key has never been written.
        enabled = preferences.getBoolean(AdConstant.AD_TYPE_BANNER, false);
    }

    public void addAdBannerListener(AdBannerListener listener) {
        listeners.add(listener);
    }

    public void removeAdBannerListener(AdBannerListener listener) {
        listeners.remove(listener);
    }

    public List<AdBannerListener> getAdBannerListeners() {
        return listeners;
    }

    public void init(Activity activity, AdConfigManager adConfigManager) {
        if (initialized)
            return;

        // The flag is set before the controller is built, so every later call returns at once,
        // even if this one threw midway.
        initialized = true;

        Map<String, AdPlacement> banners = adConfigManager.getBanner2Map();
        // A banner2 map containing the default entry selects V2; a null map, or a map without that
        // entry, falls back to V1.
        if (banners != null && banners.containsKey(AdConstant.AD_PARTNER_DEFAULT)) {
            LogTool.i(AdConstant.TAG + "Banner ->", "banner2 config detected, using banner2 logic.");

            bannerImpl = new BannerManagerV2();
            bannerImpl.init(this);
        } else {
            LogTool.i(AdConstant.TAG + "Banner ->", "using banner1 logic.");

            // V1 logic
            bannerImpl = new BannerManagerV1();
            bannerImpl.init(this);
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean newEnableState) {
        // An unchanged state returns early and skips the disk write.
        if (enabled == newEnableState)
            return;

        if (preferences == null) {
            LogTool.e(AdConstant.TAG, "AdBannerManager setEnabled, no valid sharedPreferences.");
            return;
        }

        // The in-memory flag changes only after the preferences check passes, so memory and
        // storage stay in step.
        enabled = newEnableState;

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(AdConstant.AD_TYPE_BANNER, enabled);

        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    public boolean isFullWidth() {
        return (bannerImpl != null) ? bannerImpl.isFullWidth() : false;
    }

    public boolean isStandardHeight() {
        // Read straight from the config manager, so this works before init.
        return AdConfigManager.getInstance().isBannerStandardHeight();
    }

    public int getBannerAdSizeHeight() {
        return BannerInstance.getAdSizeBannerHeight();
    }

    public void cache() {
        if (bannerImpl != null)
            bannerImpl.cache();
    }

    public Placement getPlacement() {
        return (bannerImpl == null) ? null : bannerImpl.getPlacement();
    }

    public void showBanner(int gravity, Activity activity) {
        if (bannerImpl != null)
            bannerImpl.showBanner(gravity, activity);
    }

    public void hideBanner() {
        if (bannerImpl != null)
            bannerImpl.hideBanner();
    }

    public synchronized boolean isShown() {
        return (bannerImpl == null) ? false : bannerImpl.isShown();
    }

    public synchronized boolean isShowing() {
        return (bannerImpl == null) ? false : bannerImpl.isShowing();
    }

    public synchronized float getBannerHeight() {
        // In density-independent units, as getBannerHeightInPixels treats it; zero before init.
        return (bannerImpl == null) ? 0 : bannerImpl.getBannerHeight();
    }

    public synchronized float getBannerHeightInPixels() {
        Activity activity = AdManager.getInstance().getActivity();
        if (activity == null) {
            return getBannerHeight();
        }
        // Converts dp to pixels: a 50 dp banner on a screen of density 2.0 gives 100. With no
        // activity, the dp value is returned unchanged.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerHeight(), activity.getResources().getDisplayMetrics());
    }


    public boolean hasNavigationBar() {
        // Software keys are assumed present unless the device reports a permanent menu key or a
        // hardware back key; for example, a hardware back key alone gives false.
        boolean hasSoftwareKeys = true;
        // Requires AdManager to hold an activity.
        boolean hasMenuKey = ViewConfiguration.get(AdManager.getInstance().getActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if(hasMenuKey || hasBackKey) {
            hasSoftwareKeys = false;
        }

        return hasSoftwareKeys;
    }

    public String getAdInfo() {
        if (bannerImpl == null)
            return "\ninvalid banner manager";

        String adInfo = bannerImpl.getAdInfo();

        // Adds the pixel height after the controller's text, then frames the whole block with
        // separator lines.
        adInfo = adInfo + "\nBanner height in pixel:" + getBannerHeightInPixels();

        return "\n===============================" + adInfo + "\n===============================";
    }

    public void printAdInfo() {
        LogTool.e("ZAD:Banner ->", getAdInfo());
    }
}
