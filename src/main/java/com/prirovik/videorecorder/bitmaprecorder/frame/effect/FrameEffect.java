package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * An effect laid over a part of a clip, from start to end (milliseconds). apply changes the frame
 * already drawn at a time inside that part; the source gives the clip's other frames to effects
 * that need them.
 */
public abstract class FrameEffect {

    private int start;
    private int end;

    private int[] pixels;
    private int[] scratch;

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isActive(int time) {
        return time >= start && time < end;
    }

    /** changes frame, the clip's frame at time, in place */
    public abstract void apply(Bitmap frame, int time, FrameSource source);

    public void release() {
        pixels = null;
        scratch = null;
    }

    /** the frame's pixels, ARGB, row after row (one array kept per effect) */
    protected int[] readPixels(Bitmap frame) {
        int size = frame.getWidth() * frame.getHeight();
        if (pixels == null || pixels.length != size) {
            pixels = new int[size];
        }
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return pixels;
    }

    /** a second pixel array of the frame's size, for effects that read one while writing another */
    protected int[] scratch(Bitmap frame) {
        int size = frame.getWidth() * frame.getHeight();
        if (scratch == null || scratch.length != size) {
            scratch = new int[size];
        }
        return scratch;
    }

    protected static void writePixels(Bitmap frame, int[] pixels) {
        frame.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    }

    /** another frame of the clip scaled to the frame's size as pixels, or null */
    protected static int[] framePixels(FrameSource source, int time, Bitmap frame, int[] into) {
        if (source == null) {
            return null;
        }
        Bitmap other = source.bitmapAt(Math.max(0, time));
        if (other == null) {
            return null;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        if (other.getWidth() == w && other.getHeight() == h) {
            other.getPixels(into, 0, w, 0, 0, w, h);
            return into;
        }
        int ow = other.getWidth(), oh = other.getHeight();
        int[] row = new int[ow * oh];
        other.getPixels(row, 0, ow, 0, 0, ow, oh);
        for (int y = 0; y < h; y++) {
            int sy = y * oh / h;
            for (int x = 0; x < w; x++) {
                into[y * w + x] = row[sy * ow + x * ow / w];
            }
        }
        return into;
    }

    /** a mix of two colours, amount 0 gives a, 1 gives b */
    protected static int mix(int a, int b, float amount) {
        float k = 1f - amount;
        int r = (int) (((a >> 16) & 0xff) * k + ((b >> 16) & 0xff) * amount);
        int g = (int) (((a >> 8) & 0xff) * k + ((b >> 8) & 0xff) * amount);
        int bl = (int) ((a & 0xff) * k + (b & 0xff) * amount);
        return 0xff000000 | (r << 16) | (g << 8) | bl;
    }

    protected static int luminance(int c) {
        return (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8;
    }

    protected static int gray(int value) {
        value = Math.max(0, Math.min(255, value));
        return 0xff000000 | (value << 16) | (value << 8) | value;
    }
}
