/*
 * Draws the sticker held by a StickerSelection over each frame, stretched to the full frame size.
 * Scaled copies come from BitmapCache under the sticker's cache key plus width and height. For
 * example, "key_1080_1920" is reused across frames until the frame size changes.
 */
package com.prirovik.slideshow.main.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quatatro.common.sticker.Sticker;
import com.quatatro.common.sticker.StickerSelection;
import com.prirovik.videorecorder.bitmaprecorder.render.layer.RenderLayer;
import com.prirovik.zenutilis.cache.BitmapCache;

/**
 * 将贴纸渲染成Bitmap
 */
public class StickerBitmapRenderer extends RenderLayer {

    private StickerSelection selection;

    public StickerBitmapRenderer(StickerSelection selection) {
        this.selection = selection;
    }

    @Override
    protected void drawFrame(Canvas canvas, int iTime, int width, int height) {
        Bitmap bitmap = createStickerBitmap(width, height);
        // With no sticker or a recycled bitmap, the frame is left untouched.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private Bitmap createStickerBitmap(final int width, final int height) {
        if (selection == null || selection.getSticker() == null) {
            return null;
        }
        Sticker sticker = selection.getSticker();
        Bitmap bitmap = sticker.getCachedBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String key = sticker.getCacheKey() + "_" + width + "_" + height;
        return BitmapCache.getInstance().getOrCreate(key, () -> scaleBitmap(bitmap, width, height));
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, final int width, final int height) {
        // With filter set to false, scaling uses nearest-neighbour sampling, and the aspect ratio
        // is not preserved.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
