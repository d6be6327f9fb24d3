package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prirovik.videorecorder.bitmaprecorder.effect.ScaledBlurEffect;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Blur mirror: the frame shrunk to the middle, over a blurred copy of itself filling the picture.
 */
public class BlurMirrorEffect extends FrameEffect {

    private static final float INNER = 0.6f;

    private final ScaledBlurEffect blur;
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF inner = new RectF();
    private Bitmap copy;

    public BlurMirrorEffect(ScaledBlurEffect blur) {
        this.blur = blur;
    }

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        if (copy == null || copy.getWidth() != w || copy.getHeight() != h) {
            copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        int[] p = readPixels(frame);
        writePixels(copy, p);

        canvas.setBitmap(frame);
        blur.draw(canvas, w, h, copy, time, 0);
        inner.set(w * (1 - INNER) / 2f, h * (1 - INNER) / 2f, w * (1 + INNER) / 2f, h * (1 + INNER) / 2f);
        canvas.drawBitmap(copy, null, inner, paint);
        canvas.setBitmap(null);
    }

    @Override
    public void release() {
        super.release();
        copy = null;
    }
}
