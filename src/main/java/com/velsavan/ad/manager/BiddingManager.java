/*
 * Keeps a process-wide registry of bid instance groups keyed "<adType>:<slot>". When
 * checkAndStartBidding is polled, it caches every group whose placement is enabled, at most once
 * per 60 seconds. Registering a group with the same type and slot replaces the earlier one.
 */
package com.velsavan.ad.manager;

import com.velsavan.core.LogTool;
import com.velsavan.ad.model.bo.BidInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理已注册的BidInstanceGroup，按定时器定期触发一轮竞价缓存
 */
public class BiddingManager {

    private static final BiddingManager instance = new BiddingManager();
    private final String logTag = "ZAD:BiddingManager";

    private HashMap<String, BidInstanceGroup> instanceGroups = new HashMap<>();
    /**
     * Starts at 0, so the first call after a group is registered always starts a round.
     */
    private long lastBiddingTime = 0;

    private BiddingManager() {
    }

    public static BiddingManager getInstance() {
        return instance;
    }

    public void registerInstanceGroup(BidInstanceGroup bidInstanceGroup) {
        if (bidInstanceGroup == null) {
            LogTool.e(logTag, "AdBiddingManager, registerInstanceGroup: failed because invalid bidInstanceGroup");
            return;
        }

        // 从placement中取出type和slot来生成这个bidInstanceGroup的key
        Placement placement = bidInstanceGroup.getPlacement();
        String key = placement.getAdType() + ":" + placement.getSlot();
        instanceGroups.put(key, bidInstanceGroup);
    }

    // 每分钟启动一轮竞价，
    public void checkAndStartBidding() {
        if (instanceGroups.isEmpty())
            return;

        long currentTime = Calendar.getInstance().getTimeInMillis();
        if ((currentTime - lastBiddingTime) < 60 * 1000/*in milli seconds*/) {
            return;
        }

        LogTool.i(logTag, "AdBiddingManager, checkCacheWithTimer, start a new round of bidding. " + instanceGroups.size() + " groups registered.");
        Iterator<Map.Entry<String, BidInstanceGroup>> iterator = instanceGroups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BidInstanceGroup> entry = iterator.next();
            BidInstanceGroup bidInstanceGroup = entry.getValue();
            // Disabled groups are skipped, yet the round still counts and its timestamp is
            // updated.
            if (bidInstanceGroup == null || (!bidInstanceGroup.getPlacement().isEnabled())) {
                LogTool.e(logTag, "AdBiddingManager, checkCacheWithTimer, skip invalid BidInstanceGroup or placement is disabled");
                continue;
            }

            bidInstanceGroup.cache();
        }

        // Taken after the loop, so the 60-second window starts when caching calls finish, not when
        // the round began.
        lastBiddingTime = Calendar.getInstance().getTimeInMillis();
    }
}
