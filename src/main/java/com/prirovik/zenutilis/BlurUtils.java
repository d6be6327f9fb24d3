package com.prirovik.zenutilis;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap for the photo backgrounds, in plain Java on its pixels. The picture is first shrunk
 * to a quarter, which both speeds the blur and widens it; the result keeps that smaller size and is
 * drawn scaled up.
 */
public final class BlurUtils {
    private static final int SCALE = 4;
    private static final int MAX_RADIUS = 25;

    /**
     * @param radius blur strength from 0 (none) to 1 (strongest); larger values are taken as pixels
     *               of the shrunk bitmap, up to 25
     * @return a new ARGB_8888 bitmap a quarter of the size; the input bitmap is left unchanged
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, bitmap.getWidth() / SCALE);
        int h = Math.max(1, bitmap.getHeight() / SCALE);
        int r = radius <= 1f ? Math.round(radius * MAX_RADIUS) : Math.round(radius);
        r = Math.max(0, Math.min(MAX_RADIUS, r));

        int[] pixels = shrink(bitmap, w, h);
        int[] tmp = new int[w * h];
        // three box passes come close to a gaussian blur
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * The pixels of the bitmap shrunk to w x h, each the average of the source pixels it covers.
     */
    private static int[] shrink(Bitmap bitmap, int w, int h) {
        int sw = bitmap.getWidth(), sh = bitmap.getHeight();
        int[] src = new int[sw * sh];
        bitmap.getPixels(src, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = y * sh / h, y1 = Math.max(y0 + 1, (y + 1) * sh / h);
            for (int x = 0; x < w; x++) {
                int x0 = x * sw / w, x1 = Math.max(x0 + 1, (x + 1) * sw / w);
                long a = 0, red = 0, g = 0, b = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int p = src[yy * sw + xx];
                        a += p >>> 24;
                        red += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                long n = (long) (y1 - y0) * (x1 - x0);
                out[y * w + x] = (int) ((a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n));
            }
        }
        return out;
    }

    /**
     * One running-sum box pass along rows (horizontal) or columns, edges repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) ((a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div));
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
