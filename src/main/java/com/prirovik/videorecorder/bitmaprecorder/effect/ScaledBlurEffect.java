/*
 * Blurs a downscaled copy of the input: the working bitmap is the input's size times scale, the
 * input is stretched into it, and BlurEffect blurs that bitmap and stretches the result back over
 * the destination.
 */
package com.prirovik.videorecorder.bitmaprecorder.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ScaledBlurEffect extends BlurEffect {

    float scale;

    public ScaledBlurEffect(Context context, float radius, int frameRate, float scale, boolean
            throttled) {
        super(context, radius, frameRate, throttled);
        this.scale = scale;
    }

    @Override
    protected void drawFiltered(Bitmap inputBitmap, Canvas canvas, Paint paint, RectF rect, Rect
            inputRect) {
        canvas.drawBitmap(inputBitmap, null, rect, paint);
    }

    @Override
    protected Bitmap createTargetBitmap(int width, int height, int bitmapWidth, int bitmapHeight) {
        // Ignores the destination size. For example, a 1280x720 input with scale 0.25 gives a
        // 320x180 working bitmap; a scale that truncates a side to 0 makes createBitmap throw.
        return Bitmap.createBitmap((int) (bitmapWidth * scale), (int) (bitmapHeight * scale),
                Bitmap.Config.ARGB_8888);
    }
}
