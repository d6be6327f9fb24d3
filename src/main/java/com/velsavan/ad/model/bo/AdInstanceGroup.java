/*
 * Builds one AdInstance per adunit of a group for a placement and is the listener for all of them,
 * passing their callbacks on to the placement and to EventBus. The create factory picks the
 * variant: bidding groups go to BidInstanceGroup, sequential-cache groups get
 * AdInstanceGroupSequential, and other groups with adunits get this class. Bidding adunits inside
 * a normal group are registered with the placement's bid group instead of the local list. cache
 * asks each listed instance to load unless the placement rejects it or already holds it. Loaded
 * instances are added to the placement, instances that fail to open are removed from it, and a
 * close makes the placement cache again.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.core.LogTool;
import com.velsavan.ad.message.AdInstanceEvents.AdClickedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdClosedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenFailedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdOpenedEvent;
import com.velsavan.ad.message.AdInstanceEvents.AdRewardedEvent;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdInstanceGroup implements AdInstanceListener {
    private static final String TAG = "ZAD:AdInstanceGroup ->";
    protected String name;
    /**
     * Holds only non-bidding instances that were created successfully; it stays empty when the
     * constructor receives a null group.
     */
    protected List<AdInstance> adInstanceList = new ArrayList<>();
    private Placement placement;
    public AdunitGroup adunitGroup;

    /**
     * create returns null for a null group or an empty adunit list instead of calling this, so the
     * loop below always has adunits.
     */
    protected AdInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        this.placement = placement;
        if (adunitGroup == null) {
            return;
        }

        this.name = adunitGroup.name;
        this.adunitGroup = adunitGroup;

        for (Adunit adunit : adunitGroup.adunits) {
            // Ad types other than interstitial, rewardedVideo and banner, as well as creator
            // failures, give null, and that adunit is skipped.
            AdInstance adInstance = createAdInstanceBy(placement.getAdType(), adunit);
            if (adInstance == null) {
                LogTool.e(TAG, "AdInstanceGroup, Failed to create ad instance by adunit: " + adunit.partner + ":" + adunit.id );
                continue;
            }

            // Attached before the bidding split, so bid instances also carry this group's timeout
            // settings.
            adInstance.initWithAdInstanceGroup(this);
            if (adunit.isBidding) {
                // bidding instance should not be added to normal list
                this.getPlacement().getAdBidInstanceGroup().registerBidInstance(adInstance);

                LogTool.e(TAG, "AdInstanceGroup, register bidding instance on ad unit: " + adunit.partner + ":" + adunit.id + " to placement.getAdBidInstanceGroup()");
                continue;
            }

            adInstanceList.add(adInstance);
        }
    }

    public Placement getPlacement() {
        return placement;
    }

    public String getName() {
        return name;
    }

    public List<AdInstance> getAdInstanceList() {
        return adInstanceList;
    }

    /**
     * Returns null for a null group, or for a non-bidding group with no adunits. The bidding check
     * comes first, so an empty bidding group still goes to BidInstanceGroup.
     */
    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        if (adunitGroup == null) {
            return null;
        }

        if (adunitGroup.isBiddingGroup) {
            return BidInstanceGroup.create(placement, adunitGroup);
        }

        if (adunitGroup.adunits == null || adunitGroup.adunits.isEmpty()) {
            return null;
        }

        if (adunitGroup.isSequentialCache) {
            return new AdInstanceGroupSequential(placement, adunitGroup);
        }

        return new AdInstanceGroup(placement, adunitGroup);
    }

    protected boolean isSequentialGroup() {
        return false;
    }

    protected boolean isBiddingGroup() {
        return false;
    }

    /**
     * Each instance gets this group as its listener; interstitial and rewarded creators also
     * receive the adunit group.
     */
    protected AdInstance createAdInstanceBy(String adType, Adunit adunit) {
        if ("interstitial".equals(adType)) {
            return AdInstanceCreator.createInterstitial(adunit, this, this.adunitGroup);
        } else if ("rewardedVideo".equals(adType)) {
            return AdInstanceCreator.createRewardedVideo(adunit, this, this.adunitGroup);
        } else if ("banner".equals(adType)) {
            return AdInstanceCreator.createBannerV2(adunit, this);
        } else {
            LogTool.e(TAG, "Failed to createAdInstanceBy: " + adunit.partner + ":" + adunit.id);
        }

        return null;
    }

    /**
     * Nothing is loaded when the list is empty, for example when every adunit in the group was a
     * bidding one.
     */
    public void cache() {
        String strInfo = "AdInstanceGroup " + placement.getAdType() + ", " + placement.getSlot() + ", " + adunitGroup.name + " start cache...";
        LogTool.i(TAG, strInfo + ",    isSequentialCache : " + adunitGroup.isSequentialCache);
        if (adInstanceList != null && !adInstanceList.isEmpty()) {
            cacheAllInstance();
        }
    }

    protected void cacheAllInstance() {
        for (AdInstance adInstance : adInstanceList) {
            if (!getPlacement().checkAdInstanceCacheable(adInstance)) {
                LogTool.e("ZAD:", "checkAdInstanceCacheable failed, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            if (getPlacement().hasCachedAdInstance(adInstance)) {
                LogTool.e("ZAD:", "hasCachedAdInstance, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            // The AdError returned is discarded; results reach this group only through the
            // listener callbacks below.
            adInstance.checkAndCache();
        }
    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        // Every success goes to the placement, including the repeated report from checkAndCache
        // for an instance that was already ready.
        placement.addAdInstance(adInstance);
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError error) {
        // Failures are only logged; nothing is retried here.
        LogTool.d(TAG, "onAdLoadFailed: slot-group: %s:%s - instance: %s:%s errorMessage: %s",
                new Object[]{placement.getSlot(), this.getName(), adInstance.adunit.partner, adInstance.adunit.id, error.getErrorMessage()});

    }


    @Override
    public void onAdOpened(AdInstance adInstance) {
        LogTool.i(TAG, placement.getAdType() + " onAdOpened : " + adInstance);
        EventBus.getDefault().post(new AdOpenedEvent(adInstance, this));
    }

    @Override
    public void onAdOpenFailed(AdInstance adInstance) {
        LogTool.i(TAG, placement.getAdType() + " onAdOpenFailed : " + adInstance);
        EventBus.getDefault().post(new AdOpenFailedEvent(adInstance, this));
        // The event is posted before the instance is removed from the placement.
        placement.removeInstance(adInstance);

    }

    @Override
    public void onAdRewarded(AdInstance adInstance) {
        LogTool.i(TAG, placement.getAdType() + " onAdRewarded : " + adInstance);
        EventBus.getDefault().post(new AdRewardedEvent(adInstance, this));

    }

    @Override
    public void onAdClicked(AdInstance adInstance) {
        LogTool.i(TAG, placement.getAdType() + " onAdClicked : " + adInstance);
        EventBus.getDefault().post(new AdClickedEvent(adInstance, this));
    }

    @Override
    public void onAdClosed(AdInstance adInstance) {
        LogTool.i(TAG, placement.getAdType() + " onAdClosed : " + adInstance);
        EventBus.getDefault().post(new AdClosedEvent(adInstance, this));
        // After a close, the placement is asked to cache again through cacheWithoutLoadInterval.
        placement.cacheWithoutLoadInterval();
    }

    /**
     * The tag is P for a plain group, S for a sequential one and B for a bidding one, checked in
     * that order; a plain group "main" with 2 cached gives "main - P - 2 loaded".
     */
    public String getDebugTitle() {
        String tag = "P";

        if (isSequentialGroup()) {
            tag = "S";
        } else if (isBiddingGroup()) {
            tag = "B";
        }
        return String.format("%s - %s - %d loaded", getName(), tag, getPlacement().getCachedCount());
    }

}
