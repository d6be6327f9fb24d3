/*
 * Serves a fixed file path as a BitmapFrame, decoding it at the requested size with a
 * BitmapLoader. The loader is center-crop-transparent unless one is passed to the constructor.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmap.BitmapLoader;
import com.prirovik.videorecorder.bitmap.ScaleMode;

public class StringBitmapSource implements BitmapFrame {
    private String path;
    private BitmapLoader processor = ScaleMode.CENTER_CROP_TRANSPARENT;

    public StringBitmapSource(String path) {
        this.path = path;
    }

    public StringBitmapSource(String path, BitmapLoader processor) {
        this.path = path;
        this.processor = processor;
    }

    @Override
    public Bitmap loadBitmap(int width, int height) {
        return decodeBitmap(path, width, height);
    }

    /**
     * Every load goes through this method and nothing is cached, so subclasses can override it to
     * change how decoding is done.
     */
    protected Bitmap decodeBitmap(String path, int width, int height) {
        return processor.loadBitmap(path, width, height);
    }
}
