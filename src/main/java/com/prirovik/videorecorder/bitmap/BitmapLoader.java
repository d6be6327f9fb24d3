package com.prirovik.videorecorder.bitmap;

import android.graphics.Bitmap;

/**
 * Decodes the picture at path into a bitmap for a width x height target; null when it can't.
 */
public interface BitmapLoader {

    Bitmap loadBitmap(String path, int width, int height);
}
