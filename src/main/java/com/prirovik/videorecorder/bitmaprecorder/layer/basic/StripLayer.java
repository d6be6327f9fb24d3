package com.prirovik.videorecorder.bitmaprecorder.layer.basic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;

/**
 * Shows its picture cut into strips across the direction; the range (1 = whole strips, 0 = none)
 * is how much of each strip is left, the strips closing towards the direction.
 */
public class StripLayer extends FrameLayer {

    public enum Direction {
        ToBottom, ToTop, ToRight, ToLeft
    }

    private final int count;
    private Direction direction = Direction.ToBottom;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public StripLayer(BitmapFrame frame, int count) {
        super(frame);
        this.count = Math.max(1, count);
        setRange(1f, 0f);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public void render(int time, int frameRate) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        float left = (target.getWidth() - bitmap.getWidth()) / 2f;
        float top = (target.getHeight() - bitmap.getHeight()) / 2f;
        float value = Math.max(0f, Math.min(1f, valueAt(time)));
        boolean vertical = direction == Direction.ToBottom || direction == Direction.ToTop;
        int size = vertical ? bitmap.getHeight() : bitmap.getWidth();
        for (int i = 0; i < count; i++) {
            int start = size * i / count, end = size * (i + 1) / count;
            int shown = Math.round((end - start) * value);
            if (shown <= 0) {
                continue;
            }
            // the part of the strip that is left lies at the side it closes towards
            int from = direction == Direction.ToBottom || direction == Direction.ToRight ? end - shown : start;
            if (vertical) {
                src.set(0, from, bitmap.getWidth(), from + shown);
            } else {
                src.set(from, 0, from + shown, bitmap.getHeight());
            }
            dst.set(src);
            dst.offset(Math.round(left), Math.round(top));
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }
}
