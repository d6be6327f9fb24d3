/*
 * Memoizes another BitmapFrame's bitmaps in a BitmapCache, with a separate entry for each
 * requested size.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.zenutilis.cache.BitmapCache;

/**
 * A {@link BitmapFrame} provides bitmap cache.
 */
public class CachedBitmapSource implements BitmapFrame {
    BitmapCache cache;
    private String key;
    BitmapFrame source;

    public CachedBitmapSource(BitmapCache cache, String key, BitmapFrame source) {
        this.cache = cache;
        this.key = key;
        this.source = source;
    }

    @Override
    public Bitmap loadBitmap(int width, int height) {
        // The key is the base key plus the size, so base key cover at 640x480 gives cover_640_480,
        // and each size is cached separately.
        String key = buildKey(width, height);
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // On a miss, the wrapped source loads the bitmap, and the result is stored before it is
        // returned.
        bitmap = source.loadBitmap(width, height);
        cache.put(key, bitmap);
        return bitmap;
    }

    private String buildKey(int width, int height) {
        return key + "_" + width + "_" + height;
    }
}
