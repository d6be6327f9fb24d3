package com.velsavan.ad.message;

/**
 * Posted when partners or cached ad instances change, so an open debug screen redraws.
 */
public class RefreshDebugViewMessage {
    private final long time = System.currentTimeMillis();

    public long getTime() {
        return time;
    }
}
