/*
 * Base for per-ad-type managers that route show requests across configured placements. The
 * constructor reads the type-wide enabled flag from the "zad_local_setting" preferences.
 * initWithConfig then builds placementMap from the config, reads per-slot flags, records the
 * default placement, starts caching and registers on the EventBus. show picks an instance from the
 * requested placement, falling back to its alternate and then to the default. It records
 * currentSlot, customParams, currentPlacement and currentInstance, which the EventBus handlers
 * later read to notify AdListeners and send TrackingEvents.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePlacementManager {
    /**
     * Set on the first initWithConfig call and never cleared, so later configs are ignored.
     */
    protected boolean initialized = false;
    /**
     * Type-wide switch persisted under the key getAdType(); defaults to false until
     * setEnabled(true) is stored.
     */
    protected boolean enabled = false;
    private SharedPreferences prefs;

    /**
     * When several entries are marked default, the last one iterated wins. hasAd and show use it
     * as a fallback without checking its enabled flag.
     */
    protected Placement defaultPlacement;
    /**
     * The placement that actually served the last show, which may be the alternate or the default
     * rather than the requested slot.
     */
    protected Placement currentPlacement;
    protected List<AdListener> adListeners = new ArrayList<>();
    protected Map<String, Placement> placementMap = new HashMap<>();
    protected AdInstance currentInstance;
    /**
     * currentSlot and customParams hold the last show request. The event handlers report them, and
     * onAdClosed resets customParams to "".
     */
    protected String currentSlot = "";
    protected String customParams = "";
    /**
     * Holds instances waiting for their partner to be ready. As a ConcurrentSkipListSet it keeps
     * elements sorted and drops any element that compares equal to one already present.
     */
    protected ConcurrentSkipListSet<AdInstance> cacheQueue = new ConcurrentSkipListSet<>();

    /**
     * Called from the constructor, so a subclass implementation must not depend on fields that its
     * own constructor sets.
     */
    public abstract String getAdType();

    protected BasePlacementManager(Activity activity) {
        prefs = activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        enabled = prefs.getBoolean(this.getAdType(), false);
    }

    /**
     * Keys placementMap by the config entry key, and the slot-based lookups elsewhere use that
     * same key. An entry whose Placement cannot be created is logged and skipped.
     */
    public synchronized void initWithConfig(Activity activity, Map<String, AdPlacement> placements) {
        if (initialized) { //避免重复初始化的检查
            return;
        }
        initialized = true;

        Iterator<Map.Entry<String, AdPlacement>> iterator = placements.entrySet().iterator();
        Map.Entry<String, AdPlacement> entry;
        Placement placement;
        while (iterator.hasNext()) {
            entry = iterator.next();

            placement = Placement.create(this.getAdType(), entry.getValue());
            if (placement == null) {
                LogTool.e("ZAD:PlacementManager ->", String.format("Failed to create %s Placement from config entry: %s", this.getAdType(), entry.getKey()));
                continue;
            }

            //单个Slot路由的Enable，从sp中读取
            placement.setEnabled(prefs.getBoolean(placement.getAdType() + "_" + placement.getSlot(), false));
            placementMap.put(entry.getKey(), placement);

            if (placement.isDefault()) {
                defaultPlacement = placement;
                setPlacementEnabled(placement.getSlot(), true);
            }
        }

        //开始缓存
        cache();

        LogTool.i("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus start.");
        // EventBus.register throws if the object is already registered, so the check keeps
        // initialisation safe when it runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogTool.i("ZAD:PlacementManager ->", "Init with config : " + getAdType() + ", register event bus end.");
    }

    /**
     * 返回Slot单个路由的enable状态
     */
    public synchronized boolean isPlacementEnabled(String slot) {
        if (placementMap.get(slot) != null) {
            return placementMap.get(slot).isEnabled();
        }
        return false;
    }

    /**
     * 设置Slot单个路由的enable状态，默认路由不受影响
     */
    public synchronized void setPlacementEnabled(String placementSlot, boolean enabled) {
        Placement placement = placementMap.get(placementSlot);
        if (placement != null) {
            if (placement.isDefault()) {
                return;
            }

            if (enabled != placement.isEnabled()) {
                placement.setEnabled(enabled);
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + placementSlot + " enabled: " + enabled);
            } else {
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + placementSlot + " skipped.");
            }
        } else {
            LogTool.e("ZAD:PlacementManager ->", "setPlacementEnabled: %s is not exist.", placementSlot);
        }
    }

    public Placement getPlacement(String slot) {
        return placementMap.get(slot);
    }

    /**
     * Returns a copy, so callers cannot change the map. Order follows the HashMap and is
     * unspecified.
     */
    public List<Placement> getPlacementsArray() {
        return new ArrayList<>(placementMap.values());
    }

    /**
     * A queued instance is cached later by checkCacheWithTimer, once its partner reports ready.
     */
    public void addToCacheQueue(AdInstance adInstance) {
        cacheQueue.add(adInstance);
    }

    /**
     * Clears every placement, whether or not it is enabled.
     */
    public void clearCachedAds() {
        Iterator<Map.Entry<String, Placement>> iterator = placementMap.entrySet().iterator();
        Placement placement;
        while (iterator.hasNext()) {
            Map.Entry<String, Placement> entry = iterator.next();
            placement = entry.getValue();

            if (placement != null) {
                placement.clearCachedAds();
            }
        }
    }

    /**
     * reset cache time of the enabled placements
     * 恢复某类广告时，需调用
     */
    public void resetPlacementCacheTime() {
        Iterator<Map.Entry<String, Placement>> iterator = placementMap.entrySet().iterator();
        Placement placement;
        while (iterator.hasNext()) {
            Map.Entry<String, Placement> entry = iterator.next();
            placement = entry.getValue();

            if (placement != null && placement.isEnabled()) {
                placement.resetCacheTime();
            }
        }
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Persists the flag before acting. Turning the type off drops cached ads in all placements.
     * Turning it on only resets cache times of enabled placements and does not cache immediately.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        this.enabled = enabled;
        editor.putBoolean(this.getAdType(), enabled);
        editor.commit();

        if (!enabled) {
            clearCachedAds();
        } else {
            resetPlacementCacheTime();
        }

        LogTool.i("ZAD:PlacementManager ->", "setAdType:" + this.getAdType() + (enabled ? "enabled" : "disabled"));
    }

    public void addAdListener(AdListener listener) {
        adListeners.add(listener);
    }

    public void removeAdListener(AdListener listener) {
        adListeners.remove(listener);
    }

    /**
     * Returns false when the slot is unknown or disabled, even if the alternate or the default has
     * ads. Otherwise it returns true if the slot, an enabled alternate, or the default has an ad.
     * For example: slot enabled but empty, alternate disabled with ads, default with an ad, gives
     * true.
     */
    public synchronized boolean hasAd(String slot) {
        // mPlacement 未启用时视为没有广告
        Placement mPlacement = placementMap.get(slot);

        if (mPlacement == null || !mPlacement.isEnabled()) {
            LogTool.e("ZAD:PlacementManager ->", "no valid placement is found by type:" + this.getAdType() + " slot:" + slot + " or placement is not enabled.");
            return false;
        }

        //看当前Palcement、备用路由和默认路由是否有广告
        Placement alternatePlacement = mPlacement != null ? placementMap.get(mPlacement.getAlternate()) : null;

        return (mPlacement != null && mPlacement.hasAd()) || (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.hasAd()) || (defaultPlacement != null && defaultPlacement.hasAd());
    }

    public boolean isShowing() {
        return (currentInstance != null && currentInstance.isShowing());
    }

    /**
     * Returns at once when the type is disabled, which also leaves queued instances untouched.
     */
    public void checkCacheWithTimer() {
        if (!enabled) {//该类广告关闭时不缓存
            return;
        }

        Iterator<Map.Entry<String, Placement>> iterator = placementMap.entrySet().iterator();
        Placement placement;
        while (iterator.hasNext()) {
            Map.Entry<String, Placement> entry = iterator.next();
            placement = entry.getValue();

            if (placement != null && placement.isEnabled()) {
                placement.checkAndCacheWithTimer();
            }
        }

        cacheQueuedInstances();
    }

    /**
     * An instance whose partner is not ready stays in the queue for the next timer tick. Ready
     * ones are cached and removed, which the set's weakly consistent iterator allows during
     * iteration.
     */
    private void cacheQueuedInstances() {
        if (cacheQueue.size() > 0) {
            for (Iterator<AdInstance> iterator = cacheQueue.iterator(); iterator.hasNext(); ) {
                AdInstance adInstance = iterator.next();

                String partner = adInstance.adunit.partner;
                if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(partner)) {
                    continue;
                }

                adInstance.cache();
                iterator.remove();
            }

        }
    }

    public void cache() {
        if (!isEnabled()) {
            return;
        }

        Iterator<Map.Entry<String, Placement>> iterator = placementMap.entrySet().iterator();
        Placement placement;
        while (iterator.hasNext()) {
            Map.Entry<String, Placement> entry = iterator.next();
            placement = entry.getValue();

            if (placement != null && placement.isEnabled()) {
                placement.cache();
            }
        }
    }

    /**
     * 从Placement or alternatePlacement or defaultPlacement 的头部获取一个 adInstance 来展示
     * @param slot 广告位slot
     * @param customParams 自定义参数
     */
    public void show(String slot, String customParams) {
        printAdInfo();
        Placement placement = placementMap.get(slot);
        currentPlacement = placement;
        currentSlot = slot;
        this.customParams = customParams;//供后续回调使用
        if (placement == null) {
            notifyShowFailed(null, "placement " + slot + " is not in placementMap.", customParams);
            return;
        } else if (!placement.isEnabled()) {
            notifyShowFailed(null, "placement " + slot + " is disabled.", customParams);
            return;
        }

        AdInstance adInstance = placement.pickTopAdInstance();// 从头部取一个adInstance

        //当前Placement没找到，则从备用路由拿一条
        if (adInstance == null) {
            Placement alternatePlacement = placementMap.get(placement.getAlternate());
            if (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.getTopAdInstance() != null) {
                currentPlacement = alternatePlacement;
                adInstance = alternatePlacement.pickTopAdInstance();
            } else {
                // 备用路由不可用时，从defaultPlacement取Top Instance
                if (defaultPlacement != null && (!placement.getSlot().equals(defaultPlacement.getSlot())) && defaultPlacement.getTopAdInstance() != null) {
                    currentPlacement = defaultPlacement;
                    adInstance = defaultPlacement.pickTopAdInstance();
                }
            }
        }

        if (adInstance == null) {
            notifyShowFailed(null, "placement " + slot + " ad instance has no ad.", customParams);
            // Only the requested placement is asked to cache again, not the alternate or the
            // default.
            placement.cache();
            return;
        }

        currentInstance = adInstance;

        // A false return from the instance is reported as a show failure that includes the
        // instance's partner and unit id.
        if (!adInstance.show()) {
            notifyShowFailed(adInstance, "Partner " + adInstance.adunit.partner + " - " + adInstance.adunit.id + ", return show failed.", customParams);
            return;
        }

        LogTool.i("ZAD:", "Ad show - slot : " + slot + ", customParams : " + customParams);

        new TrackingEvent(this.getAdType() + "_show")
                .addParam("result", true)
                .addParam("slot", slot)
                .addParam("adType", getAdType())
                .addParam("placementSlot", currentPlacement.getSlot())  // 因为alternate的关系，这里才是最后真实命中的Placement
                .addParam("adInstanceSet", currentPlacement.getAdInstanceArray())
                .addParam("customParams", customParams)
                .setAdUnit((adInstance != null ? adInstance.adunit : null))
                .setMediationInfo((adInstance != null ? adInstance.getMediationInfo() : null))
                .send();
    }

    /**
     * Listeners receive currentSlot, which show has already set to the requested slot. The
     * tracking event shares the "_show" name with success and is told apart by result=false.
     */
    private void notifyShowFailed(AdInstance adInstance, String reason, String customParams) {
        LogTool.e("ZAD:", "Show ad failed, because " + reason);
        for (AdListener lis : adListeners) {
            lis.onAdOpenFailed(currentSlot, customParams);
        }

        new TrackingEvent(this.getAdType() + "_show")
                .setAdUnit((adInstance != null ? adInstance.adunit : null))
                .setMediationInfo((adInstance != null ? adInstance.getMediationInfo() : null))
                .addParam("adType", getAdType())
                .addParam("customParams", customParams)
                .addParam("result", false)
                .addParam("reason", reason)
                .addParam("slot", currentSlot)
                .send();
    }

    /**
     * Each manager receives every instance event, so handlers drop events of other ad types. They
     * fire only after initWithConfig has registered the manager, and they run on the main thread.
     * The reported slot is the last requested one, while placementSlot comes from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpened(AdOpenedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {//类型不符，跳过
            return;
        }

        AdInstance adInstance = event.getInstance();
        LogTool.i("ZAD:", "Ad opened - slot : " + currentSlot + ", is_rewarded : " + adInstance.isRewarded() + ", customParams : " + customParams);
        for (AdListener lis : adListeners) {
            lis.onAdOpened(currentSlot, customParams);
        }

        new TrackingEvent(this.getAdType() + "_opened")
                .addParam("slot", currentSlot)
                .addParam("adType", getAdType())
                .addParam("customParams", customParams)
                .setAdUnit(adInstance.adunit)
                .setMediationInfo(adInstance.getMediationInfo())
                .addParam("placementSlot", event.getPlacement().getSlot())
                .addParam("elapsed_time", adInstance.getSecondsToLastShow())
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInstanceOpenFailed(AdOpenFailedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {//类型不符，跳过
            return;
        }

        notifyOpenFailed(event.getInstance(), currentSlot, customParams, event.getPlacement().getSlot());
    }

    /**
     * Clears currentInstance but keeps customParams, unlike onAdClosed, which resets both.
     */
    void notifyOpenFailed(AdInstance adInstance, String slot, String customParams, String placementSlot) {
        for (AdListener lis : adListeners) {
            lis.onAdOpenFailed(slot, customParams);
        }
        new TrackingEvent(this.getAdType() + "_open_failed")
                .addParam("slot", slot)
                .addParam("adType", getAdType())
                .addParam("customParams", customParams)
                .addParam("placementSlot", placementSlot)
                .setAdUnit(adInstance.adunit)
                .setMediationInfo(adInstance.getMediationInfo())
                .send();

        currentInstance = null;
    }

    /**
     * The reward outcome reaches listeners only here, through the isRewarded flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClosed(AdClosedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {
            return;
        }

        AdInstance adInstance = event.getInstance();
        LogTool.i("ZAD:", "Ad closed - slot : " + currentSlot + ", is_rewarded : " + adInstance.isRewarded() + ", customParams : " + customParams);
        for (AdListener lis : adListeners) {
            lis.onAdClosed(currentSlot, customParams, adInstance.isRewarded());
        }

        new TrackingEvent(this.getAdType() + "_closed")
                .addParam("slot", currentSlot)
                .addParam("adType", getAdType())
                .addParam("customParams", customParams)
                .addParam("placementSlot", event.getPlacement().getSlot())
                .setAdUnit(adInstance.adunit)
                .setMediationInfo(adInstance.getMediationInfo())
                .addParam("elapsed_time", adInstance.getSecondsToLastShow())
                .addParam("is_rewarded", adInstance.isRewarded())
                .send();

        customParams = "";
        currentInstance = null;
    }

    /**
     * Only sends tracking; listeners are not called for rewards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdRewarded(AdRewardedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {//类型不符，跳过
            return;
        }

        AdInstance adInstance = event.getInstance();
        LogTool.i("ZAD:", "Ad Rewarded - slot: " + this.currentSlot + ", customParams : " + this.customParams);

        new TrackingEvent(this.getAdType() + "_rewarded")
                .addParam("slot", this.currentSlot)
                .addParam("adType", getAdType())
                .addParam("placementSlot", event.getPlacement().getSlot())
                .addParam("customParams", this.customParams)
                .setAdUnit(adInstance.adunit)
                .setMediationInfo(adInstance.getMediationInfo())
                .send();
    }

    /**
     * Only sends tracking; listeners are not called for clicks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClicked(AdClickedEvent event) {
        if (!this.getAdType().equals(event.getAdType())) {//类型不符，跳过
            return;
        }

        AdInstance adInstance = event.getInstance();
        LogTool.i("ZAD:", "Ad Clicked - slot: " + this.currentSlot + ", customParams : " + this.customParams);

        new TrackingEvent(this.getAdType() + "_clicked")
                .addParam("slot", this.currentSlot)
                .addParam("adType", getAdType())
                .addParam("placementSlot", event.getPlacement().getSlot())
                .addParam("customParams", this.customParams)
                .setAdUnit(adInstance.adunit)
                .setMediationInfo(adInstance.getMediationInfo())
                .send();
    }

    /**
     * Logs at error level, and show calls it at the start of every request.
     */
    public void printAdInfo() {
        LogTool.e("ZAD:",getAdInfo());
    }

    public String getAdInfo() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("\nAdType: " + this.getAdType() + " is enabled: " + enabled);

        Iterator<Map.Entry<String, Placement>> iterator = placementMap.entrySet().iterator();
        Map.Entry<String, Placement> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();

            if (entry.getValue() != null) {
                stringBuilder.append(entry.getValue().getAdInfo());
            }
        }

        return stringBuilder.toString();
    }
}
