/*
 * Manages one ad slot of one ad type. It builds an ad instance group for each configured adunit
 * group, keeps loaded ad instances in a concurrent ordered set, and hands the best of them out to
 * callers. Loading starts through cache(), which checks the enabled flag (saved to
 * SharedPreferences) and a 60-second throttle, and then calls every group's cache(). Loaded
 * instances enter through addAdInstance, which trims the set to maxCacheCount, and callers take
 * them with getTopAdInstance or pickTopAdInstance. Changes to the set notify registered listeners,
 * and most also post a debug-view refresh on the EventBus.
 */
package com.velsavan.ad.model.bo;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;

public class Placement {
    /**
     * Callbacks fired when the cached set changes; the removal callback carries no instance, so
     * listeners must re-read the placement's state.
     */
    public interface Listener {
        void onAdInstanceAdded(Placement placement, AdInstance adInstance);

        void onAdInstanceRemoved(Placement placement);
    }

    private static final String TAG = "ZAD:Placement ->";

    protected List<Listener> mListeners = new ArrayList<>();
    private AdPlacement adPlacement;

    private String adType;
    private String slot;
    private String alternate;

    /**
     * Zero means no throttle is in force; checkCacheable compares the current time against this to
     * enforce the 60-second interval between loads.
     */
    private long lastCacheTime = 0L; // 上一次缓存广告时间

    // max cache instance
    private int maxCacheCount;

    // Minimum cache instance,without pay attention to the ad status.
    private int minCacheCount;

    /**
     * Keyed by the adunit group name from the config, or by the bid group's own name when it is
     * created on demand.
     */
    protected Map<String, AdInstanceGroup> adInstanceGroupMap = new HashMap<>();
    private BidInstanceGroup adBidInstanceGroup = null;

    private boolean isEnabled = false;
    private SharedPreferences sharedPreferences;

    /**
     * Iteration order, first() and pollLast() follow AdInstance's own ordering, which
     * getTopAdInstance, checkEcpmCacheable and the trim in addAdInstance depend on; the concurrent
     * set allows removal while iterating.
     */
    private ConcurrentSkipListSet<AdInstance> adInstanceSet = new ConcurrentSkipListSet<>();

    /**
     * Returns null instead of throwing when the type, the config or its adunit group map is
     * missing or empty, so callers must null-check.
     */
    public static Placement create(String adType, AdPlacement adPlacement) {
        if (adType == null || adPlacement == null
                || adPlacement.adunitGroup == null || adPlacement.adunitGroup.isEmpty()) {
            return null;
        }

        return new Placement(adType, adPlacement);
    }

    private Placement(String adType, AdPlacement adPlacement) {
        this.adType = adType;
        this.slot = adPlacement.slot;
        this.maxCacheCount = adPlacement.maxCacheCount;
        // Clamped to at least 1, so a config value of 0 or below still asks for one cached ad;
        // checkAndCacheWithTimer relies on this.
        this.minCacheCount = adPlacement.minCacheCount > 1 ? adPlacement.minCacheCount : 1;
        this.alternate = adPlacement.alternate;
        this.adPlacement = adPlacement;

        //读取广告开关的缓存
        sharedPreferences = AdManager.getInstance().getActivity().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);

        // Each entry's key is written back into the config object as the group name. If several
        // groups are flagged as bidding, the last one iterated becomes adBidInstanceGroup. Groups
        // whose create returns null are left out of the map.
        for (Map.Entry<String, AdunitGroup> entry : adPlacement.adunitGroup.entrySet()) {
            AdunitGroup adunitGroup = entry.getValue();
            adunitGroup.name = entry.getKey();

            AdInstanceGroup adInstanceGroup;
            if (adunitGroup.isBiddingGroup) {
                adBidInstanceGroup = BidInstanceGroup.create(this, adunitGroup);
                adInstanceGroup = adBidInstanceGroup;
            } else {
                adInstanceGroup = AdInstanceGroup.create(this, adunitGroup);
            }

            if (adInstanceGroup != null) {
                adInstanceGroupMap.put(entry.getKey(), adInstanceGroup);
            }
        }
    }

    /*获取原始数据*/
    public AdPlacement getAdPlacement() {
        return adPlacement;
    }

    public Collection<AdInstanceGroup> getAdInstanceGroups() {
        return adInstanceGroupMap.values();
    }

    // Get bidding instance group, if not existed, create one.
    public BidInstanceGroup getAdBidInstanceGroup() {
        // Created on demand when the config supplied no bidding group, and put in the group map so
        // that cache() also drives it.
        if (adBidInstanceGroup == null) {
            adBidInstanceGroup = BidInstanceGroup.create(this);
            adInstanceGroupMap.put(adBidInstanceGroup.getName(), adBidInstanceGroup);
        }

        return adBidInstanceGroup;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }


    /*获取广告位开关 */
    public boolean isEnabled() {
        // The "default" slot reports enabled regardless of the stored flag.
        return isDefault() || isEnabled;
    }

    public boolean isDefault() {
        return "default".equals(slot);
    }

    /*设置广告位开关*/
    public void setEnabled(boolean isEnabled) {
        // An unchanged value returns early, so the preference is not rewritten and the cache is
        // not cleared a second time.
        if (this.isEnabled == isEnabled) return;


        this.isEnabled = isEnabled;
        //存入广告开关到缓存
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key joins type and slot with an underscore, e.g. rewardedVideo_default.
        editor.putBoolean("" + getAdType() + "_" + getSlot(), isEnabled);
        // commit() writes synchronously on the calling thread.
        editor.commit();

        if (isEnabled) {
            // 开关打开，需要重置缓存时间，让下次Cache生效
            resetCacheTime();
        } else {
            // Disabling drops every cached ad that is not currently showing.
            clearCachedAds();
        }

        LogTool.i(TAG, "setPlacement:" + getSlot() + " of type: " + getAdType() + (isEnabled ? " enabled" : " disabled"));
    }

    /*重置广告缓存时间*/
    public void resetCacheTime() {
        lastCacheTime = 0L;
    }

    public String getAdType() {
        return adType;
    }

    public String getSlot() {
        return slot;
    }

    public String getAlternate() {
        return alternate;
    }

    public int getCachedCount() {
        return adInstanceSet.size();
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public int getMinCacheCount() {
        return minCacheCount;
    }

    public AdInstance[] getAdInstanceArray() {
        AdInstance[] a = new AdInstance[adInstanceSet.size()];
        return adInstanceSet.toArray(a);
    }

    /*添加一个广告实例*/
    public synchronized void addAdInstance(AdInstance adInstance) {
        // A duplicate is ignored with no listener call, eviction or tracking event.
        if (adInstanceSet.contains(adInstance)) {
            return;
        }

        adInstanceSet.add(adInstance);
        for (Listener listener : mListeners) {
            listener.onAdInstanceAdded(this, adInstance);
        }

        // 如果超过最大缓存数量，清理最后一个广告
        if (maxCacheCount > 0 && adInstanceSet.size() > maxCacheCount) {
            // Evicts and resets the last element in set order, after listeners were already told
            // of the add. A maxCacheCount of 0 or below means no cap. E.g. max 2 with 2 cached:
            // adding a third leaves 2.
            adInstanceSet.pollLast().resetAdStatus();
            for (Listener listener : mListeners) {
                listener.onAdInstanceRemoved(this);
            }
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());

        // 添加广告入队列事件
        TrackingEvent placementEvent = getPlacementAdTracker("adinstance_enqueue");
        placementEvent.putAdunit(adInstance.adunit);
        placementEvent.send();
    }

    private TrackingEvent getPlacementAdTracker(String eventName) {
        TrackingEvent event = new TrackingEvent(eventName);
        event.put("slot", slot);
        event.put("adType", adType);
        event.put("maxCacheCount", maxCacheCount);
        event.put("currentCacheCount", adInstanceSet.size());
        event.put("isEnabled", isEnabled());

        AdInstance[] a = new AdInstance[adInstanceSet.size()];
        event.put("adInstanceSet", adInstanceSet.toArray(a));

        return event;
    }

    /**
     * Resets the instance before removing it, and notifies listeners even if it was not cached.
     */
    public void removeInstance(AdInstance adInstance) {
        adInstance.resetAdStatus();

        adInstanceSet.remove(adInstance);
        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }


    public void clearCachedAds() {
        // An empty cache returns early with no listener call or debug refresh.
        if (adInstanceSet.size() == 0) {
            return;
        }

        // 把非展现状态的广告去除
        Iterator<AdInstance> iter = adInstanceSet.iterator();
        while (iter.hasNext()) {
            AdInstance ad = iter.next();
            if (!ad.isShowing) {
                ad.resetAdStatus();
                iter.remove();
            }
        }

        // Listeners are notified once, even if every ad was showing and nothing was removed.
        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }

        EventBus.getDefault().post(new RefreshDebugViewMessage());
    }

    /*清除过期或者已经展示的广告实例*/
    private void clearInvalidAds() {
        // Instances dropped here are not reset, and each removal notifies listeners and posts a
        // refresh on its own.
        for (AdInstance instance : adInstanceSet) {
            if (!instance.isReady() && !instance.isShowing()) {
                adInstanceSet.remove(instance);

                for (Listener listener : mListeners) {
                    listener.onAdInstanceRemoved(this);
                }

                EventBus.getDefault().post(new RefreshDebugViewMessage());

                LogTool.d(TAG, "Removed expired ad :" + instance);
            }
        }
    }

    public AdInstance getTopAdInstance() {
        return getTopAdInstance(0.0);
    }

    /**
     * Walks the set from the front, collecting instances while each ecpm is at least the floor and
     * at least the previous one. It stops at the first drop, then picks one of the collected at
     * random. E.g. ecpms 5, 5, 3 with floor 0 give a random choice between the two 5s; if the
     * first is below minEcpm the result is null.
     */
    public AdInstance getTopAdInstance(double minEcpm) {

        if (adInstanceSet.size() > 0) {

            double ecpm = minEcpm;
            List<AdInstance> adInstanceList = new ArrayList<>();
            for (AdInstance instance : adInstanceSet) {
                if (instance.adunit.ecpm >= ecpm) {
                    ecpm = instance.adunit.ecpm;
                    adInstanceList.add(instance);
                } else {
                    break;
                }
            }

            if (adInstanceList.size() > 0) {
                return adInstanceList.get(new Random().nextInt(adInstanceList.size()));
            }
        }
        return null;
    }

    public AdInstance pickTopAdInstance() {
        return pickTopAdInstance(0.0);
    }

    /**
     * Selects with a zero floor, then returns null without removing anything if the pick's ecpm is
     * below the given value. A returned ad leaves the cache without a reset or debug refresh, and
     * the caller owns it.
     */
    public AdInstance pickTopAdInstance(double ecpm) {
        AdInstance ad = getTopAdInstance();
        if (ad == null || ad.adunit.ecpm < ecpm) {
            return null;
        }

        adInstanceSet.remove(ad);

        for (Listener listener : mListeners) {
            listener.onAdInstanceRemoved(this);
        }

        return ad;
    }

    public boolean hasAd() {
        return adInstanceSet.size() > 0;
    }

    public boolean hasCachedAdInstance(AdInstance instance) {
        return adInstanceSet.contains(instance);
    }


    /*检查广告实例是否可以缓存*/
    public boolean checkAdInstanceCacheable(AdInstance adInstance) {
        if (adInstance == null) {
            LogTool.e(TAG, "cacheAdInstance failed, adInstance is null");
            return false;
        }

        // If cached instance count >= minCacheCount, cache stopped, regardless of the instance ecpm, or instance status.
        if (adInstanceSet.size() >= getMinCacheCount()) {
            LogTool.e("ZAD:", "Cache ad skipped, because placement %s do not need more ad instance to be cached. (cached instance is more than minCacheCount.)",
                    getSlot());
            return false;
        }

        // Bidding adunits skip the price comparison.
        if (!adInstance.adunit.isBidding && !checkEcpmCacheable(adInstance.adunit.ecpm)) {
            LogTool.e("ZAD:", "Cache ad failed, because adunit has lower price " + adInstance.getAdType() + "[" + adInstance.adunit.partner + "] : " + adInstance.adunit.id);
            return false;
        }

        return true;
    }

    /**
     * True while the cache is empty or below minCacheCount; otherwise the ecpm must be at least
     * that of the first instance in set order. E.g. min 1 with a first cached ecpm of 2.0: 1.5
     * fails and 2.0 passes.
     */
    public boolean checkEcpmCacheable(double ecpm) {
        if (adInstanceSet.isEmpty()) {
            return true;
        }

        if (adInstanceSet.size() < minCacheCount) {
            return true;
        }

        if (ecpm >= adInstanceSet.first().adunit.ecpm) {
            return true;
        }

        return false;
    }

    // 定时器触发cache，不在60s间隔缓存
    public void checkAndCacheWithTimer() {
        clearInvalidAds();
        // Since minCacheCount is at least 1, this loads only when the cache is below its minimum;
        // cache() may still skip because of the flag or the throttle.
        if (adInstanceSet.isEmpty() || adInstanceSet.size() < minCacheCount) {
            cache();
        }
    }

    public void cacheWithoutLoadInterval() {
        // Zeroing the timestamp lets the 60-second check pass, but a disabled placement still
        // loads nothing.
        lastCacheTime = 0L;
        clearInvalidAds();
        cache();
    }

    private boolean checkCacheable() {
        if (!isEnabled()) return false;
        if (adInstanceGroupMap.isEmpty()) return false;
        // A timestamp in the future, e.g. after the device clock moved back, is reset so loading
        // is not blocked until the clock catches up.
        if (lastCacheTime > Calendar.getInstance().getTimeInMillis()) {
            lastCacheTime = 0L;
        }

        return (Calendar.getInstance().getTimeInMillis() - lastCacheTime) >= 60 * 1000;
    }

    public void cache() {
        if (!checkCacheable()) {
            return;
        }
        // Stamped before the groups are called, so any call to cache() in the next 60 seconds is
        // throttled, including one made from inside a group's cache.
        lastCacheTime = Calendar.getInstance().getTimeInMillis();

        for (Map.Entry<String, AdInstanceGroup> adInstanceGroupEntry : adInstanceGroupMap.entrySet()) {
            AdInstanceGroup instanceGroup = adInstanceGroupEntry.getValue();
            if (instanceGroup == null) {
                continue;
            }

            // cache all
            instanceGroup.cache();
        }
    }

    /**
     * Builds a multi-line debug dump of the enabled state and each cached ad's partner, id, ecpm
     * and bidding flag, in set order.
     */
    public String getAdInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("\n   ------------------------------------------------------------------");
        sb.append("\n");
        sb.append(adType);
        sb.append(" - ");
        sb.append(slot);
        sb.append(" : enabled = ");
        sb.append(isEnabled());

        for (AdInstance ad : adInstanceSet) {
            sb.append("\n");
            sb.append(ad.adunit.partner);
            sb.append(" : ");
            sb.append(ad.adunit.id);
            sb.append(" , ecpm : ");
            sb.append(ad.adunit.ecpm);
            sb.append(" , isBidding : ");
            sb.append(ad.adunit.isBidding);
        }

        sb.append("\n   ------------------------------------------------------------------");

        return sb.toString();
    }

}
