/*
 * Renders a transition in which the background layer is drawn first into the shared target, and
 * the outgoing frame's picture is then clipped to a centred circle that shrinks as the range runs
 * from 1.4 to 0. The picture is loaded once on first use and dropped on deactivate or release.
 * attach must come before render, since render reads the target's size and draws through the
 * canvas that attach sets up.
 */
package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * The background layer with the outgoing picture over it, seen through a circle at the centre
 * whose radius is the range value times half the longer side (1.4 covers the corners).
 */
public class CircleInLayer extends Layer {

    private final Layer background;
    private final BitmapFrame frame;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public CircleInLayer(Layer background, BitmapFrame frame) {
        this.background = background;
        this.frame = frame;
        // With a 1920x1080 target the start radius is 1.4 * 1920 / 2 = 1344, which is more than
        // the 1101 from the centre to a corner.
        setRange(1.4f, 0f);
    }

    @Override
    public void attach(Bitmap target) {
        super.attach(target);
        background.attach(target);
    }

    @Override
    public void render(int time, int frameRate) {
        // A background with no duration of its own gets this layer's, so both run on one clock.
        if (background.getDuration() <= 0) {
            background.setDuration(duration);
        }
        background.render(time, frameRate);
        float radius = valueAt(time) * Math.max(target.getWidth(), target.getHeight()) / 2f;
        // Once the circle has closed only the background shows, and the picture is never loaded.
        if (radius <= 0) {
            return;
        }
        // The picture is loaded at target size and kept across frames, and loaded again if it has
        // been recycled.
        if ((bitmap == null || bitmap.isRecycled()) && frame != null) {
            bitmap = frame.loadBitmap(target.getWidth(), target.getHeight());
        }
        if (bitmap == null) {
            return;
        }
        circle.reset();
        circle.addCircle(target.getWidth() / 2f, target.getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip from limiting later drawing on the shared canvas.
        int save = canvas.save();
        canvas.clipPath(circle);
        // A picture of a different size is centred, not scaled.
        canvas.drawBitmap(bitmap, (target.getWidth() - bitmap.getWidth()) / 2f,
                (target.getHeight() - bitmap.getHeight()) / 2f, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public void deactivate() {
        background.deactivate();
        // Clearing the reference makes the next render load the picture again.
        bitmap = null;
    }

    @Override
    public void release() {
        background.release();
        bitmap = null;
    }
}
