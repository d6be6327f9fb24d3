/*
 * Shows an image asset as a movable sticker. The constructor reads the asset's size and centres it
 * on the canvas size held by StickerManager. Every draw, corner query and render fetches the
 * bitmap again through StickerManager.getAssetBitmap, and picks the flipped copy while mirrored is
 * set. The four corner points feed getCacheKey, so moving, scaling, rotating or mirroring the
 * sticker changes the key under which getCachedBitmap keeps a canvas-sized render of the image
 * alone.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.prirovik.zenutilis.cache.BitmapCache;

/**
 * <p>The sticker of bitmap backed.</p>
 */

public class BitmapSticker extends StickerItem {

    /**
     * Path inside the app's assets; every bitmap and cache key for this sticker is built from it.
     */
    String path;

    public BitmapSticker(Context context, String assetPath) {
        super(context);
        this.path = assetPath;

        // When the asset cannot be loaded, width and height keep the values left by the superclass
        // constructor and no centring happens. Centring example: a canvas of 1080x1920 and a
        // bitmap of 200x100 shift the sticker by (440, 910); the shift is negative when the bitmap
        // is larger than the canvas.
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();

            int canvasWidth = StickerManager.getInstance().getWidth();
            int canvasHeight = StickerManager.getInstance().getHeight();
            getMatrix().postTranslate((canvasWidth - width) >> 1, (canvasHeight - height) >> 1);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is drawn at the origin because Sticker.draw has already concatenated the
            // sticker matrix. The restore then undoes that save, so the border and icons are drawn
            // outside the sticker transform.
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();

            if (isSelected()) {
                drawBorder(canvas, this.width, this.height);
                drawDeleteIcon(canvas, this.width, this.height);
                drawSlideIcon(canvas, this.height);
                drawMirrorIcon(canvas);
            }
        } else {
            // The restore is still needed here to balance the save made in Sticker.draw.
            canvas.restore();
        }
    }

    public Bitmap loadBitmap(boolean mirror) {
        return StickerManager.getInstance().getAssetBitmap(context, path, mirror);
    }

    /**
     * Both target sides take the given width, so the result is square: a 200x100 image with width
     * 50 becomes 50x50. An image that is already 50 wide is returned as it is, whatever its
     * height. A missing bitmap throws on getWidth, the exception is caught, and null is returned.
     */
    public Bitmap getScaledBitmap(int width) {
        try {
            Bitmap bitmap = loadBitmap(false);
            if (bitmap.getWidth() != width) {
                int destWidth = width;
                int destHeight = width;

                return Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
            } else {
                return bitmap;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public Point getTopLeft() {
        return mapToPoint(new float[]{0, 0}, new float[2]);
    }

    public Point getTopRight() {
        // The corners use the bitmap's own size, not the width and height fields, and return null
        // when the bitmap is missing; only the top-left corner needs no bitmap.
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            return mapToPoint(new float[]{bitmap.getWidth(), 0}, new float[2]);
        }
        return null;
    }

    public Point getBottomRight() {
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            return mapToPoint(new float[]{bitmap.getWidth(), bitmap.getHeight()}, new float[2]);
        }
        return null;
    }

    public Point getBottomLeft() {
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            return mapToPoint(new float[]{0, bitmap.getHeight()}, new float[2]);
        }
        return null;
    }

    @Override
    public String getCacheKey() {
        Point topLeft = getTopLeft();
        Point topRight = getTopRight();
        Point bottomRight = getBottomRight();
        Point bottomLeft = getBottomLeft();
        // Without its picture the sticker renders empty wherever it sits.
        if (topRight == null || bottomRight == null || bottomLeft == null) {
            return this.path + "_" + mirrored;
        }
        // Example key: path s1.png, not mirrored, with corners (440,910), (640,910), (640,1010)
        // and (440,1010), gives s1.png_false_440_910_640_910_640_1010_440_1010.
        return this.path + "_" + mirrored + "_" + topLeft.x + "_" + topLeft.y
                + "_" + topRight.x + "_" + topRight.y + "_" + bottomRight.x
                + "_" + bottomRight.y + "_" + bottomLeft.x + "_" + bottomLeft.y;
    }

    @Override
    public Bitmap getCachedBitmap() {
        // renderBitmap is handed to the cache as the producer for this key.
        return BitmapCache.getInstance().getOrCreate(getCacheKey(), this::renderBitmap);
    }

    private Bitmap renderBitmap() {
        // The render covers the whole canvas with the sticker matrix applied. It holds only the
        // image, never the selection border or icons, and stays blank when there is no image. A
        // zero canvas size from StickerManager makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(StickerManager.getInstance().getWidth(),
                StickerManager.getInstance().getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(getMatrix());

        Bitmap sticker = BitmapSticker.this.loadBitmap(mirrored);
        if (sticker != null && !sticker.isRecycled()) {
            canvas.drawBitmap(sticker, 0, 0, null);
        }
        return bitmap;
    }

    public String getPath() {
        return this.path;
    }
}
