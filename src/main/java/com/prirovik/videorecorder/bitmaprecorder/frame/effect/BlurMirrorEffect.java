/*
 * Turns the frame into a blurred full picture with a sharp 60% copy of itself drawn in the middle.
 * The shared blur runs through a canvas bound to the frame for the duration of one call. The first
 * RuntimeException from it switches this effect to the Java box blur for every later frame. The
 * sharp pixels are kept in the scratch array, because readPixels hands back one reused array.
 */
package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prirovik.videorecorder.bitmaprecorder.effect.ScaledBlurEffect;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Blur mirror: the frame shrunk to the middle, over a blurred copy of itself filling the picture.
 * The blur is the shared {@link ScaledBlurEffect} (RenderScript); where the device has no
 * RenderScript, the same blur (a quarter-size copy, radius 10) is done here.
 */
public class BlurMirrorEffect extends FrameEffect {

    /**
     * The inner picture's share of the width and of the height.
     */
    private static final float INNER = 0.6f;

    private final ScaledBlurEffect blur;
    private final Canvas canvas = new Canvas();
    /**
     * Holds the sharp pixels for the shared blur to read. It is kept between frames and made again
     * only when the frame size changes.
     */
    private Bitmap copy;
    /**
     * Once set, it is never cleared, so the shared blur is not tried again.
     */
    private boolean javaBlur;

    public BlurMirrorEffect(ScaledBlurEffect blur) {
        this.blur = blur;
    }

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        // Copied out now, since the readPixels call below refills the same array with the blurred
        // frame.
        int[] sharp = scratch(frame);
        System.arraycopy(readPixels(frame), 0, sharp, 0, sharp.length);

        if (!javaBlur) {
            if (copy == null || copy.getWidth() != w || copy.getHeight() != h) {
                copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            writePixels(copy, sharp);
            try {
                canvas.setBitmap(frame);
                blur.draw(canvas, w, h, copy, time, 0);
            } catch (RuntimeException e) {
                javaBlur = true;
            } finally {
                // Unbinds the frame even when the blur fails.
                canvas.setBitmap(null);
            }
        }
        int[] p = readPixels(frame);
        if (javaBlur) {
            // Overwrites all of p, so anything a failed shared blur left in the frame is
            // discarded.
            blur(sharp, p, w, h);
        }

        // the sharp frame, shrunk, in the middle
        int left = Math.round(w * (1 - INNER) / 2f), top = Math.round(h * (1 - INNER) / 2f);
        // For w = 1000: left = round(1000 * 0.4 / 2) = 200 and innerW = 600, so the inner picture
        // spans columns 200 to 799.
        int innerW = Math.round(w * INNER), innerH = Math.round(h * INNER);
        for (int y = 0; y < innerH; y++) {
            // Nearest source row for a shrunk row: y = 599 gives (int) (599 / 0.6) = 998. The
            // clamp keeps rounding inside the frame.
            int sy = Math.min(h - 1, (int) (y / INNER));
            for (int x = 0; x < innerW; x++) {
                p[(top + y) * w + left + x] = sharp[sy * w + Math.min(w - 1, (int) (x / INNER))];
            }
        }
        writePixels(frame, p);
    }

    /** into out: src blurred, at a quarter of its size with a box of radius 2 (10 at full size) */
    private static void blur(int[] src, int[] out, int w, int h) {
        // A quarter of each side, at least 1, so tiny frames still work.
        int sw = Math.max(1, w / 4), sh = Math.max(1, h / 4);
        int[] small = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                small[y * sw + x] = src[Math.min(h - 1, y * 4) * w + Math.min(w - 1, x * 4)];
            }
        }
        int[] tmp = new int[small.length];
        // A horizontal pass, then a vertical pass, done twice. Each pass writes into the other
        // array.
        for (int pass = 0; pass < 2; pass++) {
            box(small, tmp, sw, sh, 1, 0);
            box(tmp, small, sw, sh, 0, 1);
        }
        // Each small pixel fills a 4 x 4 block (nearest neighbour). The clamps cover sizes that
        // are not a multiple of 4.
        for (int y = 0; y < h; y++) {
            int sy = Math.min(sh - 1, y / 4);
            for (int x = 0; x < w; x++) {
                out[y * w + x] = small[sy * sw + Math.min(sw - 1, x / 4)];
            }
        }
    }

    /**
     * dx and dy pick the axis: (1, 0) averages along a row, (0, 1) along a column. Edges average
     * fewer pixels.
     */
    private static void box(int[] in, int[] out, int w, int h, int dx, int dy) {
        int radius = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = x + k * dx, sy = y + k * dy;
                    if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
                        continue;
                    }
                    int c = in[sy * w + sx];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    // k = 0 always lies inside the frame, so n is at least 1 and the division is
                    // safe.
                    n++;
                }
                out[y * w + x] = 0xff000000 | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The next apply makes a new copy.
        copy = null;
    }
}
