package com.prirovik.videorecorder.bitmaprecorder.layer.basic;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;

/**
 * Zooms its picture by the range value (1 = full size, 0 = gone). In a plain mode the picture
 * shrinks towards the named edge or corner; in a CenterTo mode it shrinks about its centre while
 * the centre travels to the named edge or corner.
 */
public class DynamicLayer extends FrameLayer {

    public enum Mode {
        CenterToRightTop, RightTop, CenterToLeft, Left, CenterToTop, Top, CenterToLeftTop, LeftTop
    }

    private Mode mode = Mode.CenterToTop;
    private final Matrix matrix = new Matrix();

    public DynamicLayer(BitmapFrame frame) {
        super(frame);
        setRange(1f, 0f);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void render(int time, int frameRate) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        float scale = Math.max(0f, valueAt(time));
        if (scale <= 0f) {
            return;
        }
        int w = target.getWidth(), h = target.getHeight();
        float cx = w / 2f, cy = h / 2f;
        // the edge or corner of the mode
        float px, py;
        switch (mode) {
            case CenterToRightTop:
            case RightTop:
                px = w;
                py = 0;
                break;
            case CenterToLeft:
            case Left:
                px = 0;
                py = cy;
                break;
            case CenterToLeftTop:
            case LeftTop:
                px = 0;
                py = 0;
                break;
            default:
                px = cx;
                py = 0;
                break;
        }
        matrix.reset();
        matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        if (mode.name().startsWith("CenterTo")) {
            matrix.postScale(scale, scale, cx, cy);
            matrix.postTranslate((px - cx) * (1 - scale), (py - cy) * (1 - scale));
        } else {
            matrix.postScale(scale, scale, px, py);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
