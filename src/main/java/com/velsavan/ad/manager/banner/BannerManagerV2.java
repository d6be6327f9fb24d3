/*
 * Runs one banner slot on top of a Placement built from the "default" banner2 config. showBanner
 * records the request (offset and activity) and displays the placement's top instance, or starts a
 * load when none is ready. When the load finishes, onAdInstanceAdded displays the result, and it
 * also swaps in a new top instance while a banner is up. hideBanner clears the request and the
 * displayed instance. Listeners of AdBannerManager hear each height change. While a banner is
 * displayed, this object is subscribed on EventBus so that destroying its activity hides it.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstanceV2;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerManagerV2 implements BannerController, Placement.Listener {

    AdBannerManager bannerManager;
    private Placement placement;

    /**
     * True once a show is requested, even before any instance is displayed. isShowing is the check
     * for an instance actually on screen.
     */
    private boolean shown = false;
    private boolean fullWidth = false;
    private int offset = 0;
    private Activity activity;

    BannerInstanceV2 currentBanner;

    @Override
    public void init(AdBannerManager manager) {
        bannerManager = manager;

        Map<String, AdPlacement> placementMap = AdConfigManager.getInstance().getBanner2Map();
        // Without a "default" entry, placement stays null and showBanner returns early every time.
        if (!placementMap.containsKey("default")) {
            LogTool.e("ZAD:BannerV2 ->", "BannerManagerV2 init failed, invalid banner2 config");
            return;
        }

        fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
        // create may return null, so the listener is registered only on a real placement.
        placement = Placement.create("banner", placementMap.get("default"));
        if (placement != null) {
            placement.addListener(this);
        }

        LogTool.e("ZAD:BannerV2 ->", "BannerManagerV2 inited.");
    }

    private List<AdBannerListener> getListeners() {
        if (bannerManager == null) {
            // An empty list makes the notification loops do nothing before init has supplied a
            // manager.
            return new ArrayList<>();
        }
        return bannerManager.getAdBannerListeners();
    }

    private boolean isManagerEnabled() {
        return bannerManager != null && bannerManager.isEnabled();
    }

    @Override
    public Placement getPlacement() {
        return placement;
    }

    @Override
    public boolean isFullWidth() {
        return fullWidth;
    }

    @Override
    public void cache() {
        if (!isManagerEnabled()) {
            return;
        }

        // Refreshing happens only while a show is requested, so a hidden slot does not fetch ads.
        if (isShown() && placement != null) {
            if (currentBanner != null && currentBanner.isMediationInstance()) {
                return; // don't cache while a mediation banner is shown
            }
            placement.cache();

            LogTool.e("ZAD:BannerV2 ->", getAdInfo());
        }
    }

    @Override
    public void showBanner(int offset, Activity activity) {
        LogTool.e("ZAD:BannerV2 ->", "showBanner with: " + offset + " : " + activity);
        if (placement == null) {
            LogTool.e("ZAD:BannerV2 ->", "showBanner failed, invalid placement");
            return;
        }

        // A repeated call is ignored even if it passes a different offset or activity. Call
        // hideBanner first to move the banner.
        if (isShown()) {
            LogTool.e("ZAD:BannerV2 ->", "showBanner failed, banner is already shown.");
            return;
        }

        // Set before any load starts, so that onAdInstanceAdded sees isShown true when the load
        // completes and displays the banner.
        shown = true;
        this.offset = offset;
        this.activity = activity;

        if (this.activity == null) {
            // With no activity passed in, the banner attaches to the one AdManager currently
            // tracks.
            this.activity = AdManager.getInstance().getActivity();
        }

        BannerInstanceV2 showBanner = (BannerInstanceV2) placement.getTopAdInstance();
        if (showBanner == null) {
            // No instance is ready yet, so a load is forced past the usual interval. The banner
            // then appears through onAdInstanceAdded.
            placement.cacheWithoutLoadInterval();  // load banner again
            return;
        }

        currentBanner = showBanner;
        currentBanner.setActivity(this.activity);
        currentBanner.setShowOffset(this.offset);
        currentBanner.show();

        LogTool.i("ZAD:BannerV2 ->", "showBanner: offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", this.offset, currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());


        try {
            // EventBus throws if an already-registered subscriber registers again, hence the
            // check.
            if (!EventBus.getDefault().isRegistered(this)) {
                LogTool.e("ZAD:BannerV2 ->", "registered subscriber for ActivityDestroyedMessage");
                EventBus.getDefault().register(this);
            }
        } catch (Exception ex) {
            LogTool.e("ZAD:BannerV2 ->", ex.toString());
        }

        for (AdBannerListener listener : getListeners()) {
            // The height is truncated to int, so 50.7 is reported as 50.
            listener.onAdHeightChanged((int) currentBanner.getBannerHeight());
        }
    }

    @Override
    public void hideBanner() {
        LogTool.e("ZAD:BannerV2 ->", "hideBanner, isShown:" + shown);
        // Cleared first, even when nothing is displayed, so that a load still pending will not
        // display a banner afterwards.
        shown = false;
        if (currentBanner == null) {
            LogTool.e("ZAD:BannerV2 ->", "hideBanner failed, self.currentBanner is empty (no banner was shown now.)");
            return;
        }


        currentBanner.hide();

        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception ex) {
            LogTool.e("ZAD:BannerV2 ->", ex.toString());
        }

        for (AdBannerListener listener : getListeners()) {
            // Height 0 tells listeners the banner area is free.
            listener.onAdHeightChanged(0);
        }

        LogTool.e("ZAD:BannerV2 ->", "hideBanner finished, currentActivity = " + activity + " currentBanner = " + currentBanner);
        // Dropping these references lets the hidden activity be garbage-collected.
        activity = null;
        currentBanner = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDestroyed(ActivityDestroyedMessage message) {
        LogTool.e("ZAD:BannerV2 ->", "onActivityDestroyed : " + message);
        // This is an identity comparison, so only the activity the banner was shown in hides it.
        if (message.getActivity() == activity) {
            LogTool.e("ZAD:BannerV2 ->", "activity: " + message.getActivity().getClass().getName() + " destroyed.");
            hideBanner();
        }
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
        // Reports the manager's configured ad size rather than the displayed instance's height,
        // and 0 whenever no show is requested.
        if (isShown() && bannerManager != null) {
            return bannerManager.getBannerAdSizeHeight();
        }

        return 0.0f;
    }

    @Override
    public String getAdInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nBanner : shown = " + shown + " isEnabled: " + isManagerEnabled());
        sb.append(placement.getAdInfo());

        if (currentBanner != null) {
            sb.append("\nCurrentBanner:");
            sb.append(currentBanner.adunit.partner);
            sb.append(" : ");
            sb.append(currentBanner.adunit.id);
            sb.append(" , ecpm : ");
            sb.append(currentBanner.adunit.ecpm);
        }

        return sb.toString();
    }


    @Override
    public void onAdInstanceAdded(Placement p, AdInstance ad) {
        if (!isShown()) {
            LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, do nothing with isShown() == false");
            return;
        }

        BannerInstanceV2 adInstance = null;
        if (currentBanner != null) {
            // The current banner's ecpm is passed to the placement. If the placement answers with
            // the banner already on screen, nothing changes.
            adInstance = (BannerInstanceV2) placement.getTopAdInstance(currentBanner.adunit.ecpm);
            if (adInstance == currentBanner) {
                LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, do nothing because top ad instance is current showing.");
                return;
            }
        } else {
            adInstance = (BannerInstanceV2) placement.getTopAdInstance();
        }

        if (adInstance == null) {
            LogTool.e("ZAD:BannerV2 ->", "onAdInstanceAdded, failed to get top ad instance from placement: " + placement);
            return;
        }

        // hide the banner which is showing
        if (currentBanner != null) {
            // The old banner is hidden before the new one shows, so at most one is displayed at a
            // time.
            currentBanner.hide();
        }

        currentBanner = adInstance;
        currentBanner.setActivity(activity);
        currentBanner.setShowOffset(offset);
        currentBanner.show();

        try {
            // This path can display the first banner after showBanner found none, so the
            // subscription may not exist yet.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception ex) {
            LogTool.e("ZAD:BannerV2 ->", ex.toString());
        }

        LogTool.i("ZAD:BannerV2 ->", "showBanner(onAdInstanceAdded): offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f", offset, currentBanner.getBannerHeight(), AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());

        for (AdBannerListener listener : getListeners()) {
            listener.onAdHeightChanged((int) currentBanner.getBannerHeight());
        }
    }

    @Override
    public void onAdInstanceRemoved(Placement p) {
    }
}
