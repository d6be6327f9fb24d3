package com.prirovik.videorecorder.bitmaprecorder.layer.basic;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * A layer that shows one picture, loaded at the target size on its first frame and kept until
 * deactivated.
 */
public abstract class FrameLayer extends Layer {

    protected final BitmapFrame frame;
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    protected FrameLayer(BitmapFrame frame) {
        this.frame = frame;
    }

    /** null when there is no picture */
    protected Bitmap getBitmap() {
        if ((bitmap == null || bitmap.isRecycled()) && frame != null && target != null) {
            bitmap = frame.loadBitmap(target.getWidth(), target.getHeight());
        }
        return bitmap;
    }

    @Override
    public void deactivate() {
        bitmap = null;
    }
}
