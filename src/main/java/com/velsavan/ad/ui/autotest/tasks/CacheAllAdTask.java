/*
 * Auto test that calls cache() on each ad instance of the placements of one ad type and posts a
 * started and a finished AutoTestMessage per instance. Instances that are ready or busy, or whose
 * partner is not ready, are finished at once; the rest are checked by delayed runnables on the
 * main looper. A shared Placement.Listener records the instances placements report as added. A
 * unit that is not ready at check time but was added therefore counts as loaded and dropped. A
 * last runnable with the same delay removes that listener from every placement.
 */
package com.velsavan.ad.ui.autotest.tasks;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.autotest.AutoTestMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads every ad unit of one ad type, whatever the placement's cache counts, and reports for each
 * unit whether it holds a ready ad once its load time is up, or loaded and was dropped because the
 * placement keeps at most its max cache count.
 */
public class CacheAllAdTask {
    /**
     * Longest load time an instance is given (AdInstance clamps the group's timeout to 50 s).
     */
    private static final long CHECK_DELAY_MS = 50 * 1000;

    private final String adType;

    public CacheAllAdTask(String adType) {
        this.adType = adType;
    }

    private List<Placement> placements() {
        List<Placement> result = new ArrayList<>();
        BasePlacementManager manager = null;
        // Only these three type strings are recognised; any other type yields an empty list.
        if ("interstitial".equals(adType)) {
            manager = AdManager.getInstance().getInterstitialManager();
        } else if ("rewardedVideo".equals(adType)) {
            manager = AdManager.getInstance().getRewardedVideoManager();
        } else if ("banner".equals(adType) && AdManager.getInstance().getBannerManager() != null
                && AdManager.getInstance().getBannerManager().getPlacement() != null) {
            // Banners come from the banner manager's single placement; a missing manager or
            // placement yields none.
            result.add(AdManager.getInstance().getBannerManager().getPlacement());
        }
        if (manager != null) {
            result.addAll(manager.getPlacementsArray());
        }
        return result;
    }

    public void start() {
        final List<Placement> placements = placements();
        // Even with no placement, one failed test named after the type is reported, so the caller
        // always sees an outcome.
        if (placements.isEmpty()) {
            String name = "cache all " + adType;
            EventBus.getDefault().post(AutoTestMessage.started(name));
            EventBus.getDefault().post(AutoTestMessage.finished(name, false, "no placement of this type"));
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Holds every instance a placement reported as added during the test; the checks read it
        // to tell a dropped unit from one that failed.
        final Set<AdInstance> added = new HashSet<>();
        final Placement.Listener recorder = new Placement.Listener() {
            @Override
            public void onAdInstanceAdded(Placement placement, AdInstance adInstance) {
                added.add(adInstance);
            }

            @Override
            public void onAdInstanceRemoved(Placement placement) {
            }
        };
        for (final Placement placement : placements) {
            // The same recorder goes on every placement and is removed from all of them by the
            // final runnable.
            placement.addListener(recorder);
            for (AdInstanceGroup group : placement.getAdInstanceGroups()) {
                for (final AdInstance instance : group.getAdInstanceList()) {
                    final String name = String.format("cache %s %s %s:%s", adType, placement.getSlot(),
                            instance.adunit.partner, instance.adunit.id);
                    EventBus.getDefault().post(AutoTestMessage.started(name));
                    // Ready is checked first, so a ready unit passes without a new load even if it
                    // is also busy.
                    if (instance.isReady()) {
                        EventBus.getDefault().post(AutoTestMessage.finished(name, true, "already cached"));
                        continue;
                    }
                    if (instance.isLoading() || instance.isShowing()) {
                        // Busy units fail at once; when a unit is both showing and loading, the
                        // description says showing.
                        EventBus.getDefault().post(AutoTestMessage.finished(name, false,
                                instance.isShowing() ? "is showing" : "is loading"));
                        continue;
                    }
                    if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(instance.adunit.partner)) {
                        EventBus.getDefault().post(AutoTestMessage.finished(name, false, "partner is not ready"));
                        continue;
                    }
                    // started only shapes the failure text at check time; it does not affect pass
                    // or fail.
                    final boolean started = instance.cache();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean ready = instance.isReady();
                            // Example: a unit loads, the placement adds it, then drops it for
                            // exceeding its max count. It is not ready but is in added, so it
                            // passes with the dropped text.
                            boolean dropped = !ready && added.contains(instance);
                            // The failure texts are: still loading (the load started and is still
                            // running), load failed (it started and has ended), and load not
                            // started (cache() returned false).
                            String desc = ready ? "loaded" : dropped ? "loaded, dropped: the placement keeps at most " + placement.getMaxCacheCount()
                                    : (started ? (instance.isLoading() ? "still loading" : "load failed") : "load not started");
                            EventBus.getDefault().post(AutoTestMessage.finished(name, ready || dropped, desc));
                        }
                    }, CHECK_DELAY_MS);
                }
            }
        }
        // Posted after every check with the same delay, so the main looper runs it after them, and
        // the recorder stays attached until all checks are done.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Placement placement : placements) {
                    placement.removeListener(recorder);
                }
            }
        }, CHECK_DELAY_MS);
    }
}
