package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.quatatro.common.DensityUtil;

/**
 * A sticker with a frame and corner icons while it is selected: mirror at the top left, edit at the
 * top right, slide (scale and turn) at the bottom left, delete at the bottom right. The icons keep
 * their size on screen however the sticker is scaled. Bounds are in the sticker's own coordinates.
 */
public abstract class StickerItem extends Sticker {

    protected final Context context;
    /**
     * Space between the content and its frame, in pixels.
     */
    protected int padding;
    private final int iconSize;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Context context) {
        this.context = context;
        this.padding = DensityUtil.dpToPx(6);
        this.iconSize = DensityUtil.dpToPx(24);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(1.5f));
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Room the icons take beside the content, in pixels.
     */
    public int getIconInset() {
        return iconSize;
    }

    /**
     * Only text stickers open an editor.
     */
    public boolean isEditable() {
        return this instanceof TextSticker;
    }

    /**
     * Maps a point of the sticker to the screen.
     */
    public Point mapToPoint(float[] src, float[] dst) {
        matrix.mapPoints(dst, src);
        return new Point(Math.round(dst[0]), Math.round(dst[1]));
    }

    @Override
    public RectF getBounds() {
        return new RectF(-padding, -padding, width + padding, height + padding);
    }

    /**
     * Whether a screen point falls on the sticker.
     */
    protected boolean containsPoint(float x, float y) {
        Matrix invert = new Matrix();
        matrix.invert(invert);
        float[] local = new float[2];
        invert.mapPoints(local, new float[]{x, y});
        return getBounds().contains(local[0], local[1]);
    }

    /**
     * The sticker's scale, to keep the icons one size on screen.
     */
    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        return scale <= 0 ? 1f : scale;
    }

    private RectF iconBounds(float cx, float cy) {
        float half = iconSize / 2f / currentScale();
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }

    public RectF getDeleteBounds() {
        return iconBounds(width + padding, height + padding);
    }

    public RectF getSlideBounds() {
        return iconBounds(-padding, height + padding);
    }

    public RectF getEditBounds() {
        return iconBounds(width + padding, -padding);
    }

    public RectF getMirrorBounds() {
        return iconBounds(-padding, -padding);
    }

    /**
     * Draws the frame round content of w x h on the screen canvas.
     */
    protected void drawBorder(Canvas canvas, int w, int h) {
        float[] corners = {-padding, -padding, w + padding, -padding, w + padding, h + padding, -padding, h + padding};
        float[] mapped = new float[8];
        matrix.mapPoints(mapped, corners);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(mapped[i * 2], mapped[i * 2 + 1], mapped[j * 2], mapped[j * 2 + 1], borderPaint);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon == null || icon.isRecycled()) {
            return;
        }
        float[] p = new float[2];
        matrix.mapPoints(p, new float[]{x, y});
        RectF dst = new RectF(p[0] - iconSize / 2f, p[1] - iconSize / 2f, p[0] + iconSize / 2f, p[1] + iconSize / 2f);
        canvas.drawBitmap(icon, null, dst, null);
    }

    protected void drawDeleteIcon(Canvas canvas, int w, int h) {
        drawIcon(canvas, StickerManager.getInstance().getDeleteIcon(context), w + padding, h + padding);
    }

    protected void drawSlideIcon(Canvas canvas, int h) {
        drawIcon(canvas, StickerManager.getInstance().getSlideIcon(context), -padding, h + padding);
    }

    protected void drawEditIcon(Canvas canvas, int w) {
        drawIcon(canvas, StickerManager.getInstance().getEditIcon(context), w + padding, -padding);
    }

    protected void drawMirrorIcon(Canvas canvas) {
        drawIcon(canvas, StickerManager.getInstance().getMirrorToggleIcon(context, mirrored), -padding, -padding);
    }
}
