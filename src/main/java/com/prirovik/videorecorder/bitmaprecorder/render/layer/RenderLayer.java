package com.prirovik.videorecorder.bitmaprecorder.render.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;

/**
 * Something drawn over the recorded frames for a stretch of time (a sticker, a frame overlay).
 * By default it draws its picture over its bounds, or over the whole frame without bounds.
 */
public class RenderLayer {

    protected BitmapFrame frame;
    protected Rect bounds;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public void setFrame(BitmapFrame frame) {
        this.frame = frame;
    }

    public RenderLayer setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    /**
     * Draws the layer at time (milliseconds from its own start) of its duration.
     */
    public void render(Canvas canvas, int time, int duration, int frameRate) {
        draw(canvas, time, time * frameRate / 1000, duration * frameRate / 1000);
    }

    protected void draw(Canvas canvas, int time, int currentFrame, int durationInFrame) {
        int width = bounds != null ? bounds.width() : canvas.getWidth();
        int height = bounds != null ? bounds.height() : canvas.getHeight();
        int save = canvas.save();
        if (bounds != null) {
            canvas.translate(bounds.left, bounds.top);
        }
        drawFrame(canvas, time, width, height);
        canvas.restoreToCount(save);
    }

    protected void drawFrame(Canvas canvas, int time, int width, int height) {
        if (frame == null) {
            return;
        }
        Bitmap bitmap = frame.loadBitmap(width, height);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else {
            dst.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }

    public void release() {
    }
}
