/*
 * Draws a track's waveform from the sound file's per-frame gains, one vertical line per pixel
 * column, coloured by whether that column lies inside the chosen range, and a line at the play
 * position. The range and progress are fractions of the whole track, set from outside; each setter
 * redraws the view. A tap, on release, flips a playing flag and reports the tapped fraction, held
 * inside the range, as play or pause.
 */
package com.prirovik.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirovik.slideshow.sound.FrameExtractor2;

/**
 * Draws a track's waveform with the chosen range bright and the rest dim, and a line at the play
 * position. A tap plays from the tapped point inside the range, or pauses while playing.
 */
public class WaveformView extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FrameExtractor2 soundFile;
    private OnPlayListener onPlayListener;
    private float rangeStart = 0f;
    private float rangeEnd = 1f;
    /**
     * A negative value means no progress line is drawn.
     */
    private float playProgress = -1f;
    /**
     * Changed only by taps; it decides whether the next tap reports play or pause.
     */
    private boolean playing;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setColor(Color.parseColor("#FFFF2B3A"));
        unselectedPaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setColor(Color.WHITE);
        // A 2 dp line width, converted to pixels.
        progressPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSoundFile(FrameExtractor2 soundFile) {
        this.soundFile = soundFile;
        invalidate();
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /** The chosen part, as fractions of the whole track. */
    public void setRange(float start, float end) {
        this.rangeStart = start;
        this.rangeEnd = end;
        invalidate();
    }

    /** The play position as a fraction of the whole track. */
    public void setPlayProgress(float progress) {
        this.playProgress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what makes the view receive the matching up event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Width 1000, tap at x 900, range 0.2 to 0.6: 0.9 is held to 0.6.
            float fraction = Math.max(rangeStart, Math.min(rangeEnd, event.getX() / getWidth()));
            playing = !playing;
            if (onPlayListener != null) {
                if (playing) {
                    onPlayListener.onPlay(fraction);
                } else {
                    onPlayListener.onPause(fraction);
                }
            }
            // Keeps click handling, such as accessibility, working for taps.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero width would also divide by zero in the column maths below.
        if (soundFile == null || soundFile.getNumFrames() == 0 || width == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        float middle = height / 2f;
        for (int x = 0; x < width; x++) {
            // Each column shows the loudest frame under it.
            int from = (int) ((long) x * frames / width);
            // At least one frame per column: 300 frames on 1000 columns gives column 5 the range 1
            // to 2; with 5000 frames, column x covers frames 5x to 5x+4. The long casts keep x
            // times frames from overflowing.
            int to = Math.max(from + 1, (int) ((long) (x + 1) * frames / width));
            int peak = 0;
            for (int i = from; i < to && i < frames; i++) {
                peak = Math.max(peak, gains[i]);
            }
            // Gains are scaled against 32767 to half the height: a peak of 16384 in a 200 px view
            // reaches about 50 px each side of the middle.
            float half = peak / 32767f * middle;
            float fraction = x / (float) width;
            Paint paint = fraction >= rangeStart && fraction <= rangeEnd ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
        if (playProgress >= 0) {
            float x = playProgress * width;
            canvas.drawLine(x, 0, x, height, progressPaint);
        }
    }

    public interface OnPlayListener {
        void onPause(float startFraction);

        void onPlay(float startFraction);
    }
}
