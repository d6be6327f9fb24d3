/*
 * Caps how many ad loads each partner may record within a sliding one-hour window. A single shared
 * instance maps partner names to counters. The facebook partner is registered at 100 per hour from
 * the start; other partners are added only through registerAdCacheLimit. isNewCacheAvailable only
 * checks the limit, while recordAdCache both checks it and counts the load.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.common.AdConstant;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdCacheLimitation {
    private static final AdCacheLimitation instance = new AdCacheLimitation();

    ConcurrentHashMap<String, CacheCounter> limits = new ConcurrentHashMap<String, CacheCounter>();

    public static AdCacheLimitation getInstance() { return instance; }
    private AdCacheLimitation () {
        limits.put(AdConstant.AD_PARTNER_FACEBOOK, new CacheCounter(100));
    }

    public boolean recordAdCache(String adPartner) {
        // Null or unregistered partners are not counted and return false, while
        // isNewCacheAvailable returns true for them, so false here does not by itself mean the
        // limit was reached.
        if (adPartner == null || !limits.containsKey(adPartner))
            return false;

        return limits.get(adPartner).tryRecord();
    }

    public boolean registerAdCacheLimit(String adPartner, int limitPerHour) {
        // An existing limit is never replaced; a second registration returns false and keeps the
        // first value.
        if (adPartner == null || limits.containsKey(adPartner))
            return false;

        limits.put(adPartner, new CacheCounter(limitPerHour));

        return true;
    }

    public boolean isNewCacheAvailable(String adPartner) {
        if (adPartner == null || !limits.containsKey(adPartner))
            return true;

        return limits.get(adPartner).isAvailable();
    }

    public String dump() {
        StringBuilder result = new StringBuilder();

        result.append("\n");

        // Weakly consistent iteration over the concurrent map, so partners registered during a
        // dump may or may not appear.
        for (String adPartner : limits.keySet()) {
            CacheCounter cacheCounter = limits.get(adPartner);
            result.append(adPartner + ":");
            result.append(cacheCounter.describe());
            result.append("\n");
        }

        return result.toString();
    }

    private class CacheCounter {
        ConcurrentLinkedQueue<Date> timestamps = new ConcurrentLinkedQueue<Date>();
        int limit;

        public CacheCounter(int limitPerHour) {
            limit = limitPerHour;
        }

        // Drops cache records older than one hour.
        void pruneExpired() {
            final long HOUR_IN_SECONDS = 3600;

            // Timestamps are appended in time order, so the oldest is at the head and pruning can
            // stop at the first one still inside the hour.
            while (!timestamps.isEmpty()) {
                Date timestamp = timestamps.peek();

                // Integer division truncates to whole seconds: an entry 3600.9 s old gives 3600
                // and stays, while one 3601.5 s old gives 3601 and is dropped.
                long diffInSeconds = (new Date().getTime() - timestamp.getTime()) / 1000;
                if (diffInSeconds > HOUR_IN_SECONDS)
                    timestamps.poll();
                else
                    break;
            }
        }

        public boolean isAvailable() {
            pruneExpired();

            // With a limit of 100, 99 live entries give true and 100 give false; a limit of zero
            // or less never allows a load.
            return timestamps.size() < limit;
        }

        /**
         * synchronized makes the check and the add one step for concurrent tryRecord calls on the
         * same counter.
         */
        public synchronized boolean tryRecord() {
            if (!isAvailable())
                return false;

            timestamps.add(new Date());

            return true;
        }

        public int getLimit() {
            return limit;
        }

        public int getCount() {
            // The queue is not pruned first, so the count can include entries older than an hour
            // until the next isAvailable call.
            return timestamps.size();
        }

        public String describe() {
            StringBuilder text = new StringBuilder();

            text.append(getCount());
            text.append("/");
            text.append(getLimit());
            if (timestamps.size() > 0) {
                text.append(" -- ");
                // The head is the oldest timestamp still held.
                text.append(timestamps.peek().toString());
            }

            return text.toString();
        }
    }
}
