package com.prirovik.zenutilis.cache;

/**
 * Gives the process-wide {@link BitmapCache}.
 */
public class BitmapCacheHolder {

    public static BitmapCache instance() {
        return BitmapCache.getInstance();
    }
}
