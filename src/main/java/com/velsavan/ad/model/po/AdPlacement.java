package com.velsavan.ad.model.po;

import java.util.Map;

/**
 * One placement of the ad config: its slot, the alternate slot tried when it has no ad, the cache
 * counts and its ad unit groups by name.
 */
public class AdPlacement {
    public String slot;
    public String alternate;
    public int maxCacheCount;
    public int minCacheCount;
    public Map<String, AdunitGroup> adunitGroup;

    @Override
    public String toString() {
        return "AdPlacement{" +
                "slot='" + slot + '\'' +
                ", alternate='" + alternate + '\'' +
                ", maxCacheCount=" + maxCacheCount +
                ", minCacheCount=" + minCacheCount +
                ", adunitGroup=" + (adunitGroup == null ? null : adunitGroup.keySet()) +
                '}';
    }
}
