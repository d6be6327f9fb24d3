/*
 * Base for loaders that decode a photo's file. The size-only loadBitmap returns null for a null
 * photo or an empty path; otherwise it passes the photo's path to the subclass's path-based
 * loadBitmap.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prirovik.videorecorder.bitmap.BitmapLoader;
import com.prirovik.zenutilis.Photo;

/**
 * 用来将将该媒体文件中的bitmap提取出来的 提供者。
 */
public abstract class PhotoBitmapSource implements BitmapLoader {
    Photo photo;

    PhotoBitmapSource(Photo photo) {
        this.photo = photo;
    }

    public Bitmap loadBitmap(int width, int height) {
        if (photo == null || TextUtils.isEmpty(photo.getPath(true))) {
            return null;
        }
        return loadBitmap(photo.getPath(true), width, height);
    }
}
