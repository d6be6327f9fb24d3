package com.prirovik.zenutilis.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory by key, the least recently used dropped first once their bytes pass the
 * capacity. One process-wide instance serves the sticker icons and renders; the recorder makes its own.
 */
public class BitmapCache {

    public interface Loader {
        Bitmap load();
    }

    private static volatile BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    public BitmapCache(int capacityBytes) {
        cache = new LruCache<String, Bitmap>(Math.max(1, capacityBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    /**
     * The shared cache takes an eighth of the memory the VM may use.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
                }
            }
        }
        return instance;
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * A null bitmap is not stored.
     */
    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /**
     * The cached bitmap, or the loader's one, which is then cached.
     */
    public Bitmap getOrCreate(String key, Loader loader) {
        Bitmap bitmap = get(key);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = loader.load();
        put(key, bitmap);
        return bitmap;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
