package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * The frame repeated in a grid of columns x rows cells, each cell showing the frame scaled to
 * cover it (cropped at the centre), every other cell turned over as in a mirror.
 */
abstract class MirrorGridEffect extends FrameEffect {

    private final int columns;
    private final int rows;

    MirrorGridEffect(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] src = readPixels(frame);
        int[] dst = scratch(frame);
        float cellW = (float) w / columns, cellH = (float) h / rows;
        // frame pixels per cell pixel: the frame covers the cell
        float scale = Math.min(w / cellW, h / cellH);
        float offX = (w - cellW * scale) / 2f, offY = (h - cellH * scale) / 2f;
        for (int y = 0; y < h; y++) {
            int row = Math.min(rows - 1, (int) (y / cellH));
            float cy = y - row * cellH;
            if (row % 2 == 1) {
                cy = cellH - 1 - cy;
            }
            int sy = Math.min(h - 1, Math.max(0, (int) (offY + cy * scale)));
            for (int x = 0; x < w; x++) {
                int col = Math.min(columns - 1, (int) (x / cellW));
                float cx = x - col * cellW;
                if (col % 2 == 1) {
                    cx = cellW - 1 - cx;
                }
                int sx = Math.min(w - 1, Math.max(0, (int) (offX + cx * scale)));
                dst[y * w + x] = src[sy * w + sx];
            }
        }
        writePixels(frame, dst);
    }
}
