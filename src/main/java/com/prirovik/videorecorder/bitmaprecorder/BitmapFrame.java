package com.prirovik.videorecorder.bitmaprecorder;

import android.graphics.Bitmap;

/**
 * Gives a picture at a requested size (a photo, an asset, a rendered frame). May return null when
 * there is nothing to show.
 */
public interface BitmapFrame {

    Bitmap loadBitmap(int width, int height);
}
