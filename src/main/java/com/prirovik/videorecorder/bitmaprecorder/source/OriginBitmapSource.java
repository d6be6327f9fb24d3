/*
 * Loads a photo's file at original scale through ScaleMode.ORIGIN, then applies the photo's
 * rotation and mirroring. Before decoding, it looks in the shared BitmapCacheHolder under a key
 * built from path, size, rotation and mirror, so a change to any of these misses the cache.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.cache.BitmapCacheHolder;

public class OriginBitmapSource extends PhotoBitmapSource {
    public OriginBitmapSource(Photo photo) {
        super(photo);
    }

    @Override
    public Bitmap loadBitmap(String path, int width, int height) {
        // An empty path, or a width or height of 0, returns null without decoding.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (width == 0 || height == 0) {
            return null;
        }
        String key = buildOriginKey(width, height);
        Bitmap bitmap = BitmapCacheHolder.instance().get(key);
        if (bitmap != null) {
            return bitmap;
        }

        return applyTransform(ScaleMode.ORIGIN.loadBitmap(path, width, height));
    }

    private Bitmap applyTransform(Bitmap bitmap) {
        if (bitmap == null || photo == null) {
            return bitmap;
        }
        float rotation = photo.getRotation();
        boolean mirror = photo.isMirror();
        // A rotation that is a multiple of 360 on an unmirrored photo leaves the bitmap exactly as
        // decoded.
        if (rotation % 360 != 0 || mirror) {
            Matrix matrix = new Matrix();
            if (rotation % 360 != 0) {
                matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            }
            if (mirror) {
                // The mirror is applied after the rotation, so a rotated image is flipped
                // horizontally in its turned orientation.
                matrix.postScale(-1, 1, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            }
            try {
                // createBitmap sizes the result to the transformed bounds, so a 90 degree turn of
                // 400x300 gives 300x400; any exception here yields null.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, false);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    private String buildOriginKey(int width, int height) {
        return "Origin_" + photo.getPath(true) + "_" + width + "_" + height + "_" + photo.getRotation() + "_" + photo.isMirror();
    }
}
