/*
 * Draws its picture centred in the target at every time, unchanged over its duration.
 */
package com.prirovik.videorecorder.bitmaprecorder.layer.basic;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;

/**
 * Shows its picture still, for its duration.
 */
public class StaticLayer extends FrameLayer {

    public StaticLayer(BitmapFrame frame) {
        super(frame);
    }

    @Override
    public void render(int time, int frameRate) {
        Bitmap bitmap = getBitmap();
        // With no picture, nothing is drawn.
        if (bitmap != null) {
            // The picture is centred: a 720-wide picture on a 1080-wide target starts at 180. A
            // larger picture gets a negative offset and is cropped.
            canvas.drawBitmap(bitmap, (target.getWidth() - bitmap.getWidth()) / 2f,
                    (target.getHeight() - bitmap.getHeight()) / 2f, paint);
        }
    }
}
