package com.quatatro.common.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A sticker could be drawn on canvas as a general element.
 */
public abstract class Sticker {

    /**
     * Determine whether user selected this sticker.
     * Only selected sticker could show border and operation icons.
     */
    private boolean selected;

    boolean locked;

    private float[] matrixValues = new float[9];

    /**
     * The matrix used to transform on the content of sticker, including translate, scale and rotation
     */
    Matrix matrix = new Matrix();

    /**
     * The width of this sticker
     */
    int width;
    /**
     * The height of this sticker
     */
    int height;

    /**
     * determine whether this sticker is mirrored.
     */
    boolean mirrored;

    Sticker() {
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float sx, float sy) {
        float[] outPoint = new float[2];
        float[] inPoint = new float[]{width >> 1, height >> 1};
        matrix.mapPoints(outPoint, inPoint);
        matrix.postScale(sx, sy, outPoint[0], outPoint[1]);
    }

    public void rotate(float degrees) {
        float[] outPoint = new float[2];
        float[] inPoint = new float[]{width >> 1, height >> 1};
        matrix.mapPoints(outPoint, inPoint);
        matrix.postRotate(degrees, outPoint[0], outPoint[1]);
    }

    public void toggleMirror() {
        this.mirrored = !mirrored;
    }

    public void draw(Canvas canvas) {

        if (locked) {
            return;
        }

        // draw content
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
    }

    private float getMatrixValue(int valueIndex) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[valueIndex];
    }

    // 缩放
    float getScaleX() {
        return getMatrixValue(Matrix.MSCALE_X);
    }

    float getScaleY() {
        return getMatrixValue(Matrix.MSCALE_Y);
    }

    // 移动
    float getTranslateX() {
        return getMatrixValue(Matrix.MTRANS_X);
    }

    float getTranslateY() {
        return getMatrixValue(Matrix.MTRANS_Y);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // 旋转角度
    float getRotation() {
        float[] dst = new float[4];
        float[] src = {0, 0, width, 0};

        matrix.mapPoints(dst, src);

        float x1 = dst[0];
        float y1 = dst[1];
        float x2 = dst[2]; // The top right corner responds to scaling and
        // rotation.
        float y2 = dst[3];

        float angle;

        if (y1 == y2 && x1 < x2) {
            angle = 0;
        } else if (x1 == x2 && y1 < y2) {
            angle = 90;
        } else if (y1 == y2 && x1 > x2) {
            angle = 180;
        } else if (x1 == x2 && y1 > y2) {
            angle = 270;
        } else {
            double slope_angle = Math.atan2(y2 - y1, x2 - x1);
            angle = (float) Math.toDegrees(slope_angle);
        }

        return angle;
    }

    public void onSizeChanged(int widthChange, int heightChange, int changedX, int changedY) {

    }

    public void onTouchEvent(MotionEvent event) {

    }

    protected abstract void drawContent(Canvas canvas);

    public abstract RectF getBounds();

    public abstract String getCacheKey();

    public abstract Bitmap getCachedBitmap();
}
