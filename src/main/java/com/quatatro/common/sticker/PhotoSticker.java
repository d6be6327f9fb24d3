/*
 * A sticker whose content is a thumbnail of an image file, fetched from StickerManager at each
 * draw with the current mirrored flag. The constructor sizes the sticker to that thumbnail and
 * centres it on the current canvas size. getCachedBitmap renders it at full canvas size, cached
 * under a key built from the file, the mirror state and the on-screen corners.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.prirovik.zenutilis.cache.BitmapCache;

/**
 * A sticker of a photo from the device, shown as a 100 dp thumbnail centred on the canvas.
 */
public class PhotoSticker extends StickerItem {

    private final String path;

    public PhotoSticker(Context context, String path) {
        super(context);
        this.path = path;
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            int canvasWidth = StickerManager.getInstance().getWidth();
            int canvasHeight = StickerManager.getInstance().getHeight();
            // Translates by half the spare room: a 300 x 300 thumbnail on a 1080 x 1920 canvas
            // lands at (390, 810). If no bitmap loads, width and height are not set here and
            // nothing is translated.
            getMatrix().postTranslate((canvasWidth - width) >> 1, (canvasHeight - height) >> 1);
        }
    }

    public Bitmap loadBitmap(boolean mirror) {
        return StickerManager.getInstance().getMirrorableThumbnail(context, path, mirror);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Bitmap bitmap = loadBitmap(mirrored);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // From here the frame and icons are drawn in screen coordinates; drawBorder and the icon
        // helpers map their points through the sticker matrix themselves.
        canvas.restore();
        if (isSelected()) {
            drawBorder(canvas, width, height);
            drawDeleteIcon(canvas, width, height);
            drawSlideIcon(canvas, height);
            drawMirrorIcon(canvas);
        }
    }

    @Override
    public String getCacheKey() {
        Point topLeft = mapToPoint(new float[]{0, 0}, new float[2]);
        Point topRight = mapToPoint(new float[]{width, 0}, new float[2]);
        Point bottomRight = mapToPoint(new float[]{width, height}, new float[2]);
        Point bottomLeft = mapToPoint(new float[]{0, height}, new float[2]);
        // Corners are rounded to whole pixels. Any move, scale or turn that shifts a corner by a
        // pixel gives a new key, and so does a mirror toggle.
        return path + "_" + mirrored + "_" + topLeft.x + "_" + topLeft.y + "_" + topRight.x + "_" + topRight.y
                + "_" + bottomRight.x + "_" + bottomRight.y + "_" + bottomLeft.x + "_" + bottomLeft.y;
    }

    @Override
    public Bitmap getCachedBitmap() {
        return BitmapCache.getInstance().getOrCreate(getCacheKey(), this::renderBitmap);
    }

    private Bitmap renderBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(StickerManager.getInstance().getWidth(),
                StickerManager.getInstance().getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(getMatrix());
        Bitmap sticker = loadBitmap(mirrored);
        if (sticker != null && !sticker.isRecycled()) {
            canvas.drawBitmap(sticker, 0, 0, null);
        }
        return bitmap;
    }
}
