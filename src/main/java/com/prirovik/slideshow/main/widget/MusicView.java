/*
 * Draws the music as a rounded, filled bar over the whole view, adds a white outline while checked
 * and writes the track title near its left edge. Touches go one of two ways, chosen by shouldMove,
 * which the owner sets: with it off, a GestureDetector turns taps into check changes and double
 * taps into an edit request; with it on, the view follows the finger itself and reports
 * screen-space deltas between successive events. The check state is shared by both tap paths and
 * the drawing, and every change to it goes through setChecked, so the listener hears each change
 * once.
 */
package com.prirovik.slideshow.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prirovik.slideshow.main.music.MusicEditor;

/**
 * The music bar under the photo strip. Its width stands for the music's length and its left
 * margin for where the music starts. A tap selects or unselects it, a double tap asks to edit it,
 * and in move mode a drag reports the finger's movement.
 */
public class MusicView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final GestureDetector gestureDetector;

    private MusicEditor musicEditor;
    private boolean checked;
    private boolean shouldMove;
    private boolean moving;
    private float lastRawX;
    private float lastRawY;
    private OnMoveListener onMoveListener;
    private OnCheckChangeListener onCheckChangeListener;
    private OnDoubleClickListener onDoubleClickListener;

    public MusicView(Context context) {
        this(context, null);
    }

    public MusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and turned into pixels here; e.g. on a density of 3 the border is
        // 6 px wide and the text 36 px.
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#FF3A7BD5"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown must return true, or the detector gets none of the gesture's later events
                // and neither tap callback fires.
                return true;
            }

            // A single tap is confirmed only after the double-tap timeout passes, so the first tap
            // of a double tap never toggles the state.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setChecked(!checked);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap always leaves the bar checked, even if it already was, before
                // asking for editing; since setChecked notifies only on change, the check listener
                // fires here only when the bar was unchecked.
                setChecked(true);
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick(MusicView.this);
                }
                return true;
            }
        });
    }

    public MusicEditor getMusicEditor() {
        return musicEditor;
    }

    public void setMusicEditor(MusicEditor musicEditor) {
        this.musicEditor = musicEditor;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Tells the listener only when the state changes. */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckChanged(checked);
            }
        }
    }

    public boolean isShouldMove() {
        return shouldMove;
    }

    public void setShouldMove(boolean shouldMove) {
        this.shouldMove = shouldMove;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldMove) {
            return onMoveTouch(event);
        }
        // Events the detector does not handle fall through to the standard View handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Every action is answered with true, so the view keeps getting the whole gesture while in
     * move mode.
     */
    private boolean onMoveTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moving = true;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Keeps the parent from taking the drag over; the block is lifted again on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onMoveListener != null) {
                    onMoveListener.onMoveStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The moving flag skips a MOVE that arrives without a DOWN seen in move mode, e.g.
                // when shouldMove was switched on in the middle of a gesture.
                if (moving && onMoveListener != null) {
                    // Raw coordinates are relative to the screen, so they stay consistent even if
                    // the listener moves this view between events; e.g. a finger going from rawX
                    // 100 to 112 gives dx 12, and 112 becomes the base for the next event.
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    onMoveListener.onMove(dx, dy, lastRawX, lastRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that began in move mode ends here, so each onMoveEnd pairs with one
                // onMoveStart.
                if (moving) {
                    moving = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onMoveListener != null) {
                        onMoveListener.onMoveEnd();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 4 * density;
        // The fill covers the whole view, so the bar's length on screen is whatever width the
        // layout gives it.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        if (checked) {
            // Inset by half the stroke width so the outline lies fully inside the view instead of
            // being clipped at its edges; a 6 px stroke shrinks the rect by 3 px on each side.
            float inset = borderPaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        if (musicEditor != null && !TextUtils.isEmpty(musicEditor.getTitle())) {
            // Centers the text vertically: ascent is negative and descent positive, so their mean
            // is the glyphs' offset from the baseline to their middle; e.g. height 60, ascent -28
            // and descent 8 give a baseline of 30 + 10 = 40.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(musicEditor.getTitle(), 6 * density, baseline, textPaint);
        }
    }

    public interface OnMoveListener {
        void onMoveStart();

        void onMove(float dx, float dy, float rawX, float rawY);

        void onMoveEnd();
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean checked);
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }
}
