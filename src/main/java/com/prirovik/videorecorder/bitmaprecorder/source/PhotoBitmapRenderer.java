/*
 * Decodes a photo's file and renders it into a bitmap of exactly the requested size, following the
 * photo's settings. The scale type chooses the decoder. Center-inside decodes the image to fit,
 * then fits, rotates, mirrors and offsets it over a blurred or coloured background. Any other
 * scale type takes the crop decoder's output, rotates it about the target's centre and mirrors it
 * over the background colour. A quarter-turned photo is decoded with width and height swapped so
 * the turned image matches the target.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.prirovik.videorecorder.bitmap.BitmapLoader;
import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.zenutilis.BaseApplication;
import com.prirovik.zenutilis.BlurUtils;
import com.prirovik.zenutilis.DeviceSupport;
import com.prirovik.zenutilis.Photo;

/**
 * 将解码出来的Bitmap按照Photo的参数渲染后提供给需求方。
 */
public class PhotoBitmapRenderer implements BitmapLoader {

    private Photo photo;

    public PhotoBitmapRenderer(Photo photo) {
        this.photo = photo;
    }

    @Override
    public Bitmap loadBitmap(String path, int width, int height) {
        if (photo == null) {
            return null;
        }
        String key = buildKey(width, height);

        BitmapLoader processor = selectProcessor();

        Bitmap bitmap = null;
        // Rotation is compared mod 360, so 540 counts as 180. A 1080x1920 target with rotation 90
        // asks the decoder for 1920x1080.
        if (photo.getRotation() % 360 == 0 || photo.getRotation() % 360 == 180) {
            bitmap = processor.loadBitmap(path, width, height);
        } else {
            bitmap = processor.loadBitmap(path, height, width);
        }
        if (bitmap != null) {
            bitmap = transformBitmap(bitmap, width, height, key);
        }
        return bitmap;
    }

    private String buildKey(int width, int height) {
        return photo.toString() + "_" + width + "_" + height;
    }

    private BitmapLoader selectProcessor() {
        BitmapLoader processor;
        if (photo.getScaleType() == Photo.ScaleType.CENTER_INSIDE) {
            processor = ScaleMode.CENTER_INSIDE;
        } else {
            processor = ScaleMode.CENTER_CROP_TRANSPARENT;
        }
        return processor;
    }

    private Bitmap transformBitmap(Bitmap bitmap, int width, int height, String key) {
        if (bitmap == null || photo == null) {
            return bitmap;
        }

        if (photo.getScaleType() == Photo.ScaleType.CENTER_INSIDE) {
            Matrix matrix = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Fit factor keeps the whole image inside the target: 1000x500 into 500x500 gives 0.5.
            // A quarter-turned image fits by its turned size. Without high quality the bitmap is
            // drawn at scale 1.
            boolean turned = photo.getRotation() % 180 != 0;
            float scale = DeviceSupport.isHighQuality() ? Math.min((float) width / (turned ? h : w), (float)
                    height / (turned ? w : h)) : 1;
            matrix.postScale(scale, scale);

            if (photo.getRotation() % 360.0f != 0) {
                // About the scaled image's centre, which the translation below then centres.
                matrix.postRotate(photo.getRotation(), w * scale / 2, h * scale / 2);
            }

            if (photo.getScaleType() == Photo.ScaleType.CENTER_INSIDE) {
                matrix.postTranslate((int) ((width - w * scale) / 2f), (int) ((height - h *
                        scale) /
                        2f));
            }

            if (photo.isMirror()) {
                // Mirrors about the target's centre, after the image has been centred.
                matrix.postScale(-1, 1, width / 2.0f, height / 2.0f);
            }

            // Apply the photo's own scale and offset on top of the fitted matrix.
            float[] values = new float[9];
            photo.getMatrix().getValues(values);
            // Only the first matrix entry is read, and it is used for both axes. Offsets are
            // fractions of the target size, so offset x 0.1 on a width of 1000 shifts the image by
            // 100.
            matrix.postScale(values[0], values[0]);
            matrix.postTranslate(photo.getOffsetX() * width, photo.getOffsetY() * height);

            // The output is width x height in both branches. A new bitmap starts fully
            // transparent, and that transparency shows wherever neither the background nor the
            // image is drawn.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(result);

            if (photo.getBlurRadius() != 0) {
                int blurRadius = photo.getBlurRadius();
                // The background is the original file centre-cropped to the target and blurred; if
                // the decode or the blur returns null, the background stays transparent.
                Bitmap originBitmap = ScaleMode.CENTER_CROP.loadBitmap(photo.getPath(true), width,
                        height);
                if (originBitmap != null) {
                    // The integer division comes first: radius 25 gives 2, then 0.2, and any
                    // radius below 10 gives 0.
                    float fuzzyRadius = blurRadius / 10 / 10f;
                    Bitmap b = BlurUtils.blur(BaseApplication.context, originBitmap, fuzzyRadius);

                    if (b != null) {
                        // Scaled to the target without filtering when the blur returns a different
                        // size.
                        canvas.drawBitmap(b.getWidth() != width || b.getHeight() != height
                                ? Bitmap.createScaledBitmap(b, width, height, false) : b, 0, 0,
                                null);
                    }
                }
            } else {
                canvas.drawColor(photo.getBackgroundColor());
            }
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap = result;
        } else {
            Matrix matrix = new Matrix();
            float degree = photo.getRotation();
            int w = bitmap.getWidth(), h = bitmap.getHeight();

            if (degree % 360.0f != 0) {
                // Rotates about the bitmap's centre, then moves that centre to the target's
                // centre. With a decoded 1920x1080 bitmap, rotation 90 and a 1080x1920 target, the
                // shift is (-420, 420), which places the turned image at 0..1080 by 0..1920. With
                // no rotation, the bitmap stays at the top left.
                matrix.postRotate(photo.getRotation(), w / 2, h / 2);
                matrix.postTranslate(width / 2 - w / 2, height / 2 - h / 2);
            }

            if (photo.isMirror()) {
                matrix.postScale(-1, 1, width / 2.0f, height / 2.0f);
            }

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(photo.getBackgroundColor());
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap = result;
        }
        return bitmap;
    }
}
