/*
 * Turns a sticker's start and end fractions into pixel positions for the two handle views in
 * onLayout and for the bar in onDraw. Each handle's touch listener changes one end through
 * moveIndicator, which keeps both ends in 0..1 at least MIN_RANGE apart; setStart and setEnd then
 * request a new layout and a redraw. Taps on the bar are handled in this view's onTouchEvent, so
 * handle touches and bar touches never share state apart from the listeners.
 */
package com.quatatro.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quatatro.common.DensityUtil;
import com.quatatro.common.sticker.BitmapSticker;
import com.quatatro.common.sticker.PhotoSticker;
import com.quatatro.common.sticker.Sticker;
import com.quatatro.common.sticker.TextSticker;

/**
 * The time range of one sticker on the editor's timeline, as fractions (0..1) of the whole video. The
 * view is as wide as the timeline plus one handle on each side, so time 0 is at one handle's width from
 * its left edge and time 1 one handle's width from its right edge; a bar shows the sticker from start to
 * end, the start handle just before it and the end handle just after it.
 * Dragging a handle moves that end (near the screen edge the timeline is asked to scroll); tapping a
 * handle selects the sticker and opens its menu; tapping the bar selects the sticker, a double tap edits it.
 */
public class StickerTrimView extends FrameLayout {

    public interface OnOverScrollListener {
        /**
         * A handle is dragged at the screen edge: the timeline should scroll by dx.
         */
        void onOverScroll(StickerTrimView view, int dx);

        /**
         * A dragged handle was let go.
         */
        void onIndicatorReleased(StickerTrimView view, View indicator);
    }

    public interface OnStickerClickListener {
        void onStickerClick(Sticker sticker);
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClick(View indicator, boolean isStart);
    }

    /**
     * The smallest gap allowed between start and end; with end at 0.5, start cannot go past 0.48.
     */
    private static final float MIN_RANGE = 0.02f;

    private final Sticker sticker;
    private float start;
    /**
     * Always 1 at construction; only setEnd or a drag changes it.
     */
    private float end = 1f;
    private final View startIndicator;
    private final View endIndicator;
    private final int indicatorWidth = DensityUtil.dpToPx(12);
    private final int edge = DensityUtil.dpToPx(24);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    private OnOverScrollListener overScrollListener;
    private OnStickerClickListener clickListener;
    private OnStickerClickListener doubleClickListener;
    private OnIndicatorClickListener indicatorClickListener;
    private long lastTapTime;

    public StickerTrimView(Context context, Sticker sticker, float start) {
        super(context);
        this.sticker = sticker;
        // Clamped to 0..0.98 so the default end of 1 still leaves MIN_RANGE; −0.1 becomes 0 and
        // 1.0 becomes 0.98.
        this.start = Math.max(0f, Math.min(1f - MIN_RANGE, start));
        setWillNotDraw(false);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dpToPx(12));
        startIndicator = createIndicator(context, true);
        endIndicator = createIndicator(context, false);
        // Only the size comes from these params; onLayout sets the positions itself.
        addView(startIndicator, new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT));
        addView(endIndicator, new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT));
        // Must come after both handles exist, since it colours them.
        updateColors();
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createIndicator(Context context, boolean isStart) {
        View view = new View(context);
        view.setOnTouchListener(new OnTouchListener() {
            // lastRawX feeds the per-event delta and downRawX the slop test; each handle has its
            // own listener and so its own state.
            private float lastRawX, downRawX;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen x is used because the handle moves under the finger while
                        // dragging, which would skew view-local coordinates.
                        downRawX = lastRawX = event.getRawX();
                        dragged = false;
                        // Stops the scrolling timeline from taking the gesture over while the
                        // handle is held.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastRawX;
                        // A move counts as a drag only once the finger is more than the touch slop
                        // from where it went down; until then nothing moves and the gesture can
                        // still end as a tap.
                        if (!dragged && Math.abs(event.getRawX() - downRawX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            dragged = true;
                        }
                        // Skips the move when the track between the handles would be zero or
                        // negative wide, which would break the division below.
                        if (dragged && getWidth() > 2 * indicatorWidth) {
                            // Pixels become a time fraction of the track; with a 500 px track, a
                            // 25 px move is 0.05.
                            moveIndicator(isStart, dx / (getWidth() - 2 * indicatorWidth));
                            int screenWidth = DensityUtil.getScreenWidth();
                            if (overScrollListener != null) {
                                // Asks for a scroll only when the finger is within edge of a
                                // screen side and moving toward that side.
                                if (event.getRawX() > screenWidth - edge && dx > 0) {
                                    overScrollListener.onOverScroll(StickerTrimView.this, Math.round(dx));
                                } else if (event.getRawX() < edge && dx < 0) {
                                    overScrollListener.onOverScroll(StickerTrimView.this, Math.round(dx));
                                }
                            }
                        }
                        // Updated even before the drag starts, so the distance covered inside the
                        // slop is never applied as a jump.
                        lastRawX = event.getRawX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // A drag ends with onIndicatorReleased. A tap does anything only when an
                        // indicator click listener is set, and then it selects the sticker and
                        // reports the handle.
                        if (dragged) {
                            if (overScrollListener != null) {
                                overScrollListener.onIndicatorReleased(StickerTrimView.this, v);
                            }
                        } else if (indicatorClickListener != null) {
                            // Selecting comes first, so the sticker is selected before its handle
                            // menu is opened.
                            if (!sticker.isSelected() && clickListener != null) {
                                clickListener.onStickerClick(sticker);
                            }
                            indicatorClickListener.onIndicatorClick(v, isStart);
                        }
                        return true;
                    // Cancel frees the parent but reports neither a release nor a click.
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    default:
                        return false;
                }
            }
        });
        return view;
    }

    private void moveIndicator(boolean isStart, float delta) {
        if (isStart) {
            // Start stays between 0 and end − MIN_RANGE; with start 0.3, end 0.4 and delta 0.2 it
            // stops at 0.38.
            setStart(Math.max(0f, Math.min(end - MIN_RANGE, start + delta)));
        } else {
            // End stays between start + MIN_RANGE and 1.
            setEnd(Math.min(1f, Math.max(start + MIN_RANGE, end + delta)));
        }
    }

    public Sticker getSticker() {
        return sticker;
    }

    public float getStart() {
        return start;
    }

    /**
     * Stores the value without clamping; callers must keep it in range themselves, as
     * moveIndicator does.
     */
    public void setStart(float start) {
        this.start = start;
        // Handle positions are only set in onLayout, so a layout pass is needed as well as the
        // redraw of the bar.
        requestLayout();
        invalidate();
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
        requestLayout();
        invalidate();
    }

    /**
     * The time (fraction of the video) of a handle, or -1 for any other view.
     */
    public float getIndicatorPosition(View indicator) {
        if (indicator == startIndicator) {
            return start;
        }
        if (indicator == endIndicator) {
            return end;
        }
        return -1;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors();
        invalidate();
    }

    private void updateColors() {
        // The bar gets a see-through version of the handle colour, with one colour pair for
        // selected and one for unselected.
        int color = isSelected() ? 0xFFFF2B6A : 0xFF6C6C78;
        barPaint.setColor(isSelected() ? 0x99FF2B6A : 0x996C6C78);
        startIndicator.setBackgroundColor(color);
        endIndicator.setBackgroundColor(color);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnStickerDoubleClickListener(OnStickerClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        this.indicatorClickListener = listener;
    }

    /**
     * The x of a time (fraction of the video) in this view.
     */
    private float toX(float time, int width) {
        // With width 524 and 12 px handles the track is 500 px, so time 0.5 maps to 12 + 250 =
        // 262.
        return indicatorWidth + time * (width - 2 * indicatorWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        // The start handle ends at startX and the end handle begins at endX, so both sit just
        // outside the bar and never cover it.
        int startX = Math.round(toX(start, width));
        int endX = Math.round(toX(end, width));
        startIndicator.layout(startX - indicatorWidth, 0, startX, height);
        endIndicator.layout(endX, 0, endX + indicatorWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        bar.set(toX(start, width), 0, toX(end, width), height);
        canvas.drawRect(bar, barPaint);
        // Content starts half a handle width inside the bar's left edge.
        float x = bar.left + indicatorWidth * 0.5f;
        Bitmap bitmap = sticker instanceof BitmapSticker ? ((BitmapSticker) sticker).loadBitmap(false)
                : sticker instanceof PhotoSticker ? ((PhotoSticker) sticker).loadBitmap(false) : null;
        // Recycled bitmaps are skipped, and a zero height would make the width below divide by
        // zero.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getHeight() > 0) {
            float h = height * 0.8f;
            // Keeps the aspect ratio at 80% of the view height; a 100×50 bitmap in a 50 px view is
            // drawn 80 px wide and 40 px high.
            float w = h * bitmap.getWidth() / bitmap.getHeight();
            canvas.drawBitmap(bitmap, null, new RectF(x, height * 0.1f, x + w, height * 0.9f), null);
        } else if (sticker instanceof TextSticker) {
            String text = ((TextSticker) sticker).getText();
            if (text != null) {
                // Newlines become spaces so the text stays on one line; subtracting half of ascent
                // plus descent centres the glyphs vertically.
                canvas.drawText(text.replace('\n', ' '), x, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Touches outside the bar, including the empty track beside it, return false and pass to
        // whatever lies beneath.
        boolean onBar = x >= toX(start, getWidth()) && x <= toX(end, getWidth());
        if (!onBar) {
            return false;
        }
        // Consuming the down is what lets the matching up arrive.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            // A lift within the double-tap timeout of the previous single tap counts as a double
            // tap. The first tap has already fired the click listener, and resetting lastTapTime
            // makes a third tap single again.
            if (now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastTapTime = 0;
                if (doubleClickListener != null) {
                    doubleClickListener.onStickerClick(sticker);
                }
            } else {
                lastTapTime = now;
                if (clickListener != null) {
                    clickListener.onStickerClick(sticker);
                }
            }
            return true;
        }
        // Moves and other actions on the bar are consumed but do nothing.
        return true;
    }
}
