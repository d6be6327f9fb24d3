/*
 * Creates BitmapFrame sources for photos. It can also wrap any source so that its bitmaps go
 * through one BitmapCache, sized by the constructor's capacity and shared by every wrapper this
 * factory creates.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.content.Context;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.source.photo.PhotoRenderSource;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.cache.BitmapCache;

public class BitmapSourceFactory {

    private final Context context;
    private BitmapCache cache;

    public BitmapSourceFactory(Context context, int capacity) {
        this.context = context;
        this.cache = new BitmapCache(capacity);
    }

    public BitmapFrame createSource(Photo photo) {
        // Uncached: every load renders from the photo anew.
        return new PhotoRenderSource(photo);
    }

    protected BitmapFrame createCachedSource(BitmapFrame source, String path) {
        // path becomes the wrapper's base cache key.
        CachedBitmapSource intermediate = new CachedBitmapSource(cache, path, source);
        return intermediate;
    }
}
