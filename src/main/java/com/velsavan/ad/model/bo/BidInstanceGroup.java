/*
 * Holds one placement's bidding ad instances and runs one bid round per cache() call. Idle,
 * enabled, cacheable instances are asked for bids, and their answers are gathered on the main
 * thread. finishRound runs either when every candidate has answered or when the timeout runnable
 * fires. It picks the highest-priced successful answer, tells the other successful bidders they
 * lost, writes the price into the winner's ecpm and caches the winner with that answer. The
 * bidding flag is shared by both paths: it stops rounds from overlapping and turns late answers
 * and a second finishRound into no-ops.
 */
package com.velsavan.ad.model.bo;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bidding units of one placement. BiddingManager starts a round from its timer: every idle
 * unit is asked for a bid, and when all have answered (or after AD_BID_TIMEOUT) the best
 * successful bid wins and is cached; the other successful bidders are told they lost.
 */
public class BidInstanceGroup extends AdInstanceGroup {
    private static final String TAG = "ZAD:BidInstanceGroup ->";

    private final List<AdInstance> bidInstances = new ArrayList<>();
    private boolean bidding = false;

    private BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        // The base constructor gets null; adunitGroup and name are set here instead, and a missing
        // group or group name falls back to "bidding".
        super(placement, null);
        this.adunitGroup = adunitGroup;
        this.name = (adunitGroup != null && adunitGroup.name != null) ? adunitGroup.name : "bidding";
    }

    public static BidInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        BidInstanceGroup group = new BidInstanceGroup(placement, adunitGroup);
        if (adunitGroup != null && adunitGroup.adunits != null) {
            for (Adunit adunit : adunitGroup.adunits) {
                // Instances follow the placement's ad type; a null result is logged and skipped so
                // the remaining units are still built.
                AdInstance instance = group.createAdInstanceBy(placement.getAdType(), adunit);
                if (instance == null) {
                    LogTool.e(TAG, "Failed to create bid instance by adunit: " + adunit.partner + ":" + adunit.id);
                    continue;
                }
                instance.initWithAdInstanceGroup(group);
                group.registerBidInstance(instance);
            }
        }
        // The group is registered with BiddingManager even when no bid instance could be created.
        BiddingManager.getInstance().registerInstanceGroup(group);
        return group;
    }

    public static BidInstanceGroup create(Placement placement) {
        return create(placement, null);
    }

    public void registerBidInstance(AdInstance instance) {
        // Null and duplicates are ignored, so each instance is listed at most once and is asked at
        // most once per round.
        if (instance != null && !bidInstances.contains(instance)) {
            bidInstances.add(instance);
        }
    }

    public List<AdInstance> getBidInstances() {
        return bidInstances;
    }

    @Override
    public List<AdInstance> getAdInstanceList() {
        // Returns the live list, not a copy, so later registrations show up to callers.
        return bidInstances;
    }

    @Override
    protected boolean isBiddingGroup() {
        return true;
    }

    @Override
    public void cache() {
        // One round at a time: a cache call during a running round does nothing.
        if (bidding) {
            LogTool.i(TAG, "bidding round of %s still running.", getName());
            return;
        }

        final List<AdInstance> candidates = new ArrayList<>();
        for (AdInstance instance : bidInstances) {
            // Skips units that already hold, are fetching or are showing an ad, units of disabled
            // partners, and units the placement refuses or already holds in its cache.
            if (instance.isReady() || instance.isLoading() || instance.isShowing()) {
                continue;
            }
            if (!AdManager.getInstance().getPartnerManager().isPartnerEnabled(instance.adunit.partner)) {
                continue;
            }
            if (!getPlacement().checkAdInstanceCacheable(instance) || getPlacement().hasCachedAdInstance(instance)) {
                continue;
            }
            candidates.add(instance);
        }
        // With no candidates the flag stays false, so the next call can start a new round.
        if (candidates.isEmpty()) {
            return;
        }

        bidding = true;
        LogTool.i(TAG, "start bidding on %s with %d instances.", getName(), candidates.size());
        // Responses are only read and written inside runnables on the main looper, so answers
        // arriving on other threads are applied one at a time.
        final Map<AdInstance, AdBidResponse> responses = new HashMap<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Closes the round after AD_BID_TIMEOUT milliseconds with whatever answers have arrived; a
        // candidate with no answer counts as not bidding.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finishRound(candidates, responses);
            }
        };
        for (final AdInstance instance : candidates) {
            instance.bidWithResponseCallback(new AdBidResponseCallback() {
                @Override
                public void onResponse(final AdBidResponse response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Answers that arrive after the round closed are dropped.
                            if (!bidding) {
                                return;
                            }
                            responses.put(instance, response);
                            // Example: with 3 candidates, the third distinct answer makes the size
                            // 3, cancels the timeout and closes the round at once. A repeated
                            // answer from one instance only overwrites its entry.
                            if (responses.size() == candidates.size()) {
                                handler.removeCallbacks(timeout);
                                finishRound(candidates, responses);
                            }
                        }
                    });
                }
            });
        }
        handler.postDelayed(timeout, AdConstant.AD_BID_TIMEOUT);
    }

    private void finishRound(List<AdInstance> candidates, Map<AdInstance, AdBidResponse> responses) {
        // Stops a second close, for example a timeout that was already queued when the last answer
        // came in.
        if (!bidding) {
            return;
        }
        bidding = false;

        AdInstance winner = null;
        AdBidResponse best = null;
        for (AdInstance instance : candidates) {
            AdBidResponse response = responses.get(instance);
            LogTool.i(TAG, "bid of %s:%s: %s", instance.adunit.partner, instance.adunit.id, String.valueOf(response));
            // Only a strictly higher price takes the lead, so on a tie the earlier candidate wins.
            // Example: successful bids of 1.2, 1.5 and 1.5 make the second candidate the winner.
            if (response != null && response.isSuccess() && (best == null || response.getPrice() > best.getPrice())) {
                winner = instance;
                best = response;
            }
        }
        for (AdInstance instance : candidates) {
            AdBidResponse response = responses.get(instance);
            // Failed or missing answers get no loss notice.
            if (instance != winner && response != null && response.isSuccess()) {
                response.notifyLoss();
            }
        }
        if (winner != null) {
            best.notifyWin();
            // From here on the unit's ecpm is the winning bid, which TrackingEvent.setAdUnit then
            // reports.
            winner.adunit.ecpm = best.getPrice();
            winner.cacheWithBidResponse(best);
        }
    }
}
