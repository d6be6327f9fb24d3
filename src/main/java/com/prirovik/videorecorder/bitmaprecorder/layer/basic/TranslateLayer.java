package com.prirovik.videorecorder.bitmaprecorder.layer.basic;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;

/**
 * Moves its picture from one offset to another over its duration. An offset of at most 1 is a
 * share of the frame size (1 is a whole width or height), a larger one is in pixels. Without
 * setTranslation the picture stays in place. The range (0 to 1 by default) is how far along the
 * move the picture is.
 */
public class TranslateLayer extends FrameLayer {

    private float fromX, fromY, toX, toY;

    public TranslateLayer(BitmapFrame frame) {
        super(frame);
    }

    public void setTranslation(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void render(int time, int frameRate) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        float t = valueAt(time);
        int w = target.getWidth(), h = target.getHeight();
        float dx = toPixels(fromX, w) + (toPixels(toX, w) - toPixels(fromX, w)) * t;
        float dy = toPixels(fromY, h) + (toPixels(toY, h) - toPixels(fromY, h)) * t;
        canvas.drawBitmap(bitmap, Math.round((w - bitmap.getWidth()) / 2f + dx),
                Math.round((h - bitmap.getHeight()) / 2f + dy), paint);
    }

    private static float toPixels(float offset, int size) {
        return Math.abs(offset) <= 1f ? offset * size : offset;
    }
}
