package com.zentertain.video.medialib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for MediaUtils of the media library com.zentertain.video.medialib (served by no
 * registry): turns decoded frames upright and to size, and saves pictures.
 */
public class MediaUtils {

    /**
     * Turns src by rotation (degrees clockwise) and fits it inside maxWidth x maxHeight, keeping
     * its aspect; a smaller picture is enlarged only with upscale. Returns src itself when it needs
     * no change, else the result drawn into reuse when that has the result's size, or a new bitmap.
     */
    public static Bitmap adjustImage(Bitmap src, int rotation, int maxWidth, int maxHeight, boolean upscale,
                                     Paint paint, Canvas canvas, Matrix matrix, Bitmap reuse) {
        if (src == null) {
            return null;
        }
        boolean turned = rotation % 180 != 0;
        int w = turned ? src.getHeight() : src.getWidth();
        int h = turned ? src.getWidth() : src.getHeight();
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        if (scale > 1 && !upscale) {
            scale = 1;
        }
        int outWidth = Math.max(1, Math.round(w * scale));
        int outHeight = Math.max(1, Math.round(h * scale));
        if (rotation % 360 == 0 && outWidth == src.getWidth() && outHeight == src.getHeight()) {
            return src;
        }
        return draw(src, rotation, false, false, outWidth, outHeight, scale, scale, paint, canvas, matrix, reuse);
    }

    /**
     * Turns src by rotation (degrees clockwise), mirrors it (left to right) and flips it (top to
     * bottom), then fills width x height with it (cropping at the centre) with fillMode, or fits it
     * inside (bars around it) without. A smaller picture is enlarged only with upscale. Without
     * alwaysCopy, src itself is returned when it needs no change.
     */
    public static Bitmap adjustImage(Bitmap src, int rotation, boolean mirror, boolean flip, int width, int height,
                                     boolean upscale, Paint paint, Canvas canvas, Matrix matrix, Bitmap reuse,
                                     boolean alwaysCopy, boolean fillMode) {
        boolean turned = rotation % 180 != 0;
        int w = turned ? src.getHeight() : src.getWidth();
        int h = turned ? src.getWidth() : src.getHeight();
        float scale = fillMode ? Math.max((float) width / w, (float) height / h)
                : Math.min((float) width / w, (float) height / h);
        if (scale > 1 && !upscale && !fillMode) {
            scale = 1;
        }
        if (!alwaysCopy && rotation % 360 == 0 && !mirror && !flip
                && width == src.getWidth() && height == src.getHeight()) {
            return src;
        }
        return draw(src, rotation, mirror, flip, width, height, scale, scale, paint, canvas, matrix, reuse);
    }

    private static Bitmap draw(Bitmap src, int rotation, boolean mirror, boolean flip, int width, int height,
                               float scaleX, float scaleY, Paint paint, Canvas canvas, Matrix matrix, Bitmap reuse) {
        Bitmap out = reuse != null && !reuse.isRecycled() && reuse.isMutable()
                && reuse.getWidth() == width && reuse.getHeight() == height
                ? reuse : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // turned, mirrored and flipped first, then scaled, then centred on the output
        Bitmap turned = src;
        if (rotation % 360 != 0 || mirror || flip) {
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postRotate(rotation);
            matrix.postScale(mirror ? -1 : 1, flip ? -1 : 1);
            turned = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        int scaledWidth = Math.max(1, Math.round(turned.getWidth() * scaleX));
        int scaledHeight = Math.max(1, Math.round(turned.getHeight() * scaleY));
        Bitmap scaled = scaledWidth == turned.getWidth() && scaledHeight == turned.getHeight() ? turned
                : Bitmap.createScaledBitmap(turned, scaledWidth, scaledHeight, true);
        if (canvas == null) {
            canvas = new Canvas();
        }
        out.eraseColor(0xFF000000);
        canvas.setBitmap(out);
        canvas.drawBitmap(scaled, (width - scaledWidth) / 2, (height - scaledHeight) / 2, paint);
        canvas.setBitmap(null);
        return out;
    }

    /** writes bitmap to path in format at quality (0..100) */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
            throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Could not write " + path);
            }
        }
    }
}
