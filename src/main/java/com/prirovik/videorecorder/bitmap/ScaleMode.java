package com.prirovik.videorecorder.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * How a picture file is decoded for a width x height target. Decoding is subsampled to about the
 * target size, and the latest decodes are kept, so a decode made ahead of time (see
 * {@link #decodeCenterCrop}) is found again when the frame needs it. The bitmaps returned may be
 * shared: they are not to be drawn on or recycled.
 */
public enum ScaleMode implements BitmapLoader {
    /** the whole picture at its own aspect, at least covering the target */
    ORIGIN,
    /** exactly the target size: scaled to cover it and cropped at the centre, opaque */
    CENTER_CROP,
    /** the whole picture at its own aspect, fitted inside the target */
    CENTER_INSIDE,
    /** as CENTER_CROP, keeping the picture's transparency */
    CENTER_CROP_TRANSPARENT,
    /** stretched to exactly the target size */
    FIT_XY;

    private static final LruCache<String, Bitmap> decoded = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap loadBitmap(String path, int width, int height) {
        switch (this) {
            case CENTER_CROP:
                return decodeCenterCrop(path, width, height, false);
            case CENTER_CROP_TRANSPARENT:
                return decodeCenterCrop(path, width, height, true);
            case CENTER_INSIDE:
                return decodeCenterInside(path, width, height, false);
            default:
                return decode(this, path, width, height, false);
        }
    }

    public static Bitmap decodeCenterCrop(String path, int width, int height, boolean transparent) {
        return decode(transparent ? CENTER_CROP_TRANSPARENT : CENTER_CROP, path, width, height, transparent);
    }

    public static Bitmap decodeCenterInside(String path, int width, int height, boolean transparent) {
        return decode(CENTER_INSIDE, path, width, height, transparent);
    }

    private static Bitmap decode(ScaleMode mode, String path, int width, int height, boolean transparent) {
        if (TextUtils.isEmpty(path) || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int srcWidth = bounds.outWidth, srcHeight = bounds.outHeight;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }

        // the largest power of two that keeps the picture at least as big as the target needs
        boolean covers = mode != CENTER_INSIDE;
        int sample = 1;
        while (true) {
            int w = srcWidth / (sample * 2), h = srcHeight / (sample * 2);
            boolean enough = covers ? (w >= width && h >= height) : (w >= width || h >= height);
            if (!enough) {
                break;
            }
            sample *= 2;
        }
        String key = path + "@" + sample;
        Bitmap bitmap = decoded.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            decoded.put(key, bitmap);
        }

        Bitmap result;
        switch (mode) {
            case CENTER_CROP:
            case CENTER_CROP_TRANSPARENT: {
                float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
                int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = scaledWidth == bitmap.getWidth() && scaledHeight == bitmap.getHeight() ? bitmap
                        : Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                result = scaledWidth == width && scaledHeight == height ? scaled
                        : Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
                if (mode == CENTER_CROP && !transparent) {
                    if (result == bitmap) {
                        result = bitmap.copy(bitmap.getConfig(), false);
                    }
                    result.setHasAlpha(false);
                }
                break;
            }
            case CENTER_INSIDE: {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                result = w == bitmap.getWidth() && h == bitmap.getHeight() ? bitmap
                        : Bitmap.createScaledBitmap(bitmap, w, h, true);
                break;
            }
            case FIT_XY: {
                result = width == bitmap.getWidth() && height == bitmap.getHeight() ? bitmap
                        : Bitmap.createScaledBitmap(bitmap, width, height, true);
                break;
            }
            default:
                result = bitmap;
                break;
        }
        return result;
    }
}
