/*
 * Draws a two-handle trim bar. leftCrop and rightCrop are draggable views whose x positions in
 * pixels are kept in startOffset and endOffset, and shade views cover the parts outside the
 * selection. Each drag callback clamps the new offset, stores it and calls requestLayout;
 * onMeasure then sizes the side shades from the offsets, and onLayout places the handles and
 * shades at them. toFraction turns pixel offsets into fractions of the track, which go to an
 * OnRangeChangedListener: onRangeChanging during a drag and onRangeChanged when it ends.
 * edgeEnable decides whether the handle widths are left out of the track, and setDurationLimits
 * sets a minimum selection length in the same unit as duration.
 */
package com.prirovik.slideshow.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatro.common.ui.MovableImageView;
import com.quatatro.common.ui.MovableView;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.ResourceIds;

public class MusicTrimView extends FrameLayout {
    private MovableView leftCrop;
    private MovableView rightCrop;
    private View selectedShadow;
    private View leftShadow;
    private View rightShadow;
    private OnRangeChangedListener changedListener;
    private int initialWidth = 0;
    /**
     * Both are set by setDurationLimits. A minDuration of 0 or less turns off the minimum-length
     * checks.
     */
    private int duration;
    private int minDuration;
    private int containerWidth = 0;
    private float startOffset = 0f;
    /**
     * -1 means the right handle is not placed yet; the next onMeasure moves it to the right end of
     * the track.
     */
    private float endOffset = -1f;
    /**
     * The rightmost x for the right handle, computed in onLayout and used as the cap in
     * dragEndForward.
     */
    private int maxRightOffset;
    private int shadowColor;
    private boolean edgeEnable;
    private OnTouchDownListener touchDownListener;

    public MusicTrimView(Context context) {
        this(context, null);
    }

    public MusicTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their index in that styleable array: 0 is the edge flag,
        // defaulting to false, and 1 is the shade colour, defaulting to 0, which is transparent.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.MusicTrimView);
        shadowColor = array.getColor(1, 0);
        edgeEnable = array.getBoolean(0, false);
        array.recycle();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_music_trim, this, true);
        leftCrop = findViewById(R.id.left_crop);
        rightCrop = findViewById(R.id.right_crop);
        selectedShadow = findViewById(R.id.selected_shadow);
        leftShadow = findViewById(R.id.left_shadow);
        rightShadow = findViewById(R.id.right_shadow);
        // Works because shadowColor is read before initViews runs.
        leftShadow.setBackgroundColor(shadowColor);
        rightShadow.setBackgroundColor(shadowColor);
        leftCrop.setOnMoveEventListener(new MovableImageView.OnMoveEventListener() {
            @Override
            public void onMoveEnd() {
                if (changedListener != null) {
                    float left = toFraction(startOffset);
                    float right;
                    if (edgeEnable) {
                        // With edgeEnable, the right handle's width is added so its right edge
                        // counts. Otherwise one handle width is subtracted: with a container of
                        // 1000 and handles of 40, endOffset 960 gives (960 - 40) / 920 = 1.0.
                        right = toFraction(endOffset + rightCrop.getMeasuredWidth());
                    } else {
                        right = toFraction(endOffset - leftCrop.getMeasuredWidth());
                    }
                    changedListener.onRangeChanged(left, right);
                }
            }

            @Override
            public void onMoveStart() {
                if (touchDownListener != null) {
                    touchDownListener.onTouchDown();
                }
            }

            @Override
            public float onMove(float offset) {
                // onMove returns the distance actually applied, or Integer.MIN_VALUE when
                // canMoveStart refuses the move.
                float preLeftPos = startOffset;
                float preRightPos = endOffset;
                if (!canMoveStart(offset)) {
                    notifyChanged();
                    return Integer.MIN_VALUE;
                }
                float finalOffset;
                if (offset < 0) {
                    finalOffset = dragStartBackward(offset);
                } else {
                    finalOffset = dragStartForward(offset);
                }
                // canMoveStart and the drag helpers may change either offset, so each side is
                // checked and the listener is told once per changed side.
                if (preLeftPos != startOffset) {
                    notifyChanged();
                    requestLayout();
                }
                if (preRightPos != endOffset) {
                    notifyChanged();
                    requestLayout();
                }
                return finalOffset;
            }
        });

        rightCrop.setOnMoveEventListener(new MovableImageView.OnMoveEventListener() {

            @Override
            public void onMoveStart() {
                if (touchDownListener != null) {
                    touchDownListener.onTouchDown();
                }
            }

            @Override
            public float onMove(float offset) {
                float preLeftPos = startOffset;
                float preRightPos = endOffset;
                // Mirrors the left handle's onMove, with canMoveEnd and the end-drag helpers.
                if (!canMoveEnd(offset)) {
                    notifyChanged();
                    return Integer.MIN_VALUE;
                }
                float finalOffset;
                if (offset < 0) {
                    finalOffset = dragEndBackward(offset);
                } else {
                    finalOffset = dragEndForward(offset);
                }
                if (preLeftPos != startOffset) {
                    notifyChanged();
                    requestLayout();
                }
                if (preRightPos != endOffset) {
                    notifyChanged();
                    requestLayout();
                }
                return finalOffset;
            }

            @Override
            public void onMoveEnd() {
                if (changedListener != null) {
                    float left = toFraction(startOffset);
                    float right;
                    if (edgeEnable) {
                        right = toFraction(endOffset + rightCrop.getMeasuredWidth());
                    } else {
                        right = toFraction(endOffset - leftCrop.getMeasuredWidth());
                    }
                    changedListener.onRangeChanged(left, right);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        super.onMeasure(measureSpecWidth, measureSpecHeight);
        int extraWidth = leftCrop.getMeasuredWidth();
        int leftExtra = leftCrop.getMeasuredWidth();
        int measuredWidth = containerWidth = selectedShadow.getMeasuredWidth();
        if (initialWidth <= 0) {
            initialWidth = measuredWidth;
        }
        if (endOffset < 0) {
            endOffset = (selectedShadow.getMeasuredWidth() - extraWidth);
        }
        leftShadow.measure(MeasureSpec.makeMeasureSpec((int) startOffset, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftShadow.getMeasuredHeight(), MeasureSpec.EXACTLY));
        int rightSpace = (int) (selectedShadow.getMeasuredWidth() - endOffset - leftExtra + 1);
        if (rightSpace < 0) {
            rightSpace = 0;
        }
        rightShadow.measure(MeasureSpec.makeMeasureSpec(rightSpace, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightShadow.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The right handle may go no further than the view width minus its own width, and never
        // past containerWidth.
        maxRightOffset = right - left - rightCrop.getWidth();
        if (maxRightOffset > containerWidth) {
            maxRightOffset = containerWidth;
        }
        leftCrop.layout((int) startOffset, leftCrop.getTop(),
                (int) startOffset + leftCrop.getWidth(), leftCrop.getBottom());
        rightCrop.layout((int) endOffset, rightCrop.getTop(),
                (int) endOffset + rightCrop.getWidth(), rightCrop.getBottom());
        leftShadow.layout(0, leftShadow.getTop(), leftShadow.getMeasuredWidth(), leftShadow.getBottom());
        int leftPosition = 0;
        int selectedRight = leftPosition + rightShadow.getMeasuredWidth();
        int selectedWidth = selectedShadow.getRight();
        // The selected area runs from the left handle's x to the right edge of the right handle.
        selectedShadow.layout((int) startOffset, leftCrop.getTop(), (int) endOffset + rightCrop.getWidth(), leftCrop.getBottom());
        rightShadow.layout(selectedWidth - selectedRight - 1, leftShadow.getTop(),
                selectedWidth, leftShadow.getBottom());
    }

    public void setOnChangedListener(OnRangeChangedListener listener) {
        changedListener = listener;
    }

    /**
     * Uses the same fraction math as onMoveEnd, but with laid-out widths instead of measured ones.
     */
    private void notifyChanged() {
        if (changedListener != null) {
            float left = toFraction(startOffset);
            float right;
            if (edgeEnable) {
                right = toFraction(endOffset + rightCrop.getWidth());
            } else {
                right = toFraction(endOffset - leftCrop.getWidth());
            }
            changedListener.onRangeChanging(left, right);
        }
    }

    /**
     * Checks the minimum length only when 0 < minDuration < duration; when minDuration is duration
     * or more, every move is refused. A start at 0 or below snaps to 0 and is refused. A gap to
     * endOffset smaller than getMaxWidth is refused, and the start snaps back to endOffset minus
     * that gap, but not below 0.
     */
    private boolean canMoveStart(float offset) {
        if (minDuration <= 0) {
            return true;
        }
        if (minDuration >= duration) {
            return false;
        }
        boolean allow = false;
        float preStart = startOffset;
        float preEnd = endOffset;
        float newStart = preStart + offset;
        if (newStart <= 0) {
            if (preStart != 0) {
                startOffset = 0;
                requestLayout();
            }
            return allow;
        }
        int layoutSize = getMaxWidth();
        if (preEnd - newStart >= layoutSize) {
            allow = true;
        }
        if (!allow) {
            float left = Math.max(0, endOffset - layoutSize);
            if (left != startOffset) {
                startOffset = left;
                requestLayout();
            }
            requestLayout();
        }
        return allow;
    }

    /**
     * Turns minDuration into pixels. For a width of 1000, handles of 40, duration 60000 and
     * minDuration 6000, it gives 0.1 * 920 + 40 = 132 without edgeEnable, and 100 - 40 = 60 with
     * it.
     */
    private int getMaxWidth() {
        if (minDuration <= 0) {
            return 0;
        }
        int layoutSize = getMeasuredWidth();
        if (!edgeEnable) {
            int availableWidth = layoutSize - leftCrop.getWidth() - rightCrop.getWidth();
            return (int) (minDuration * availableWidth / (float) duration) + leftCrop.getWidth();
        }

        return (int) (minDuration * layoutSize / (float) duration) - rightCrop.getWidth();
    }

    /**
     * Mirrors canMoveStart. An end that would pass the right edge snaps so the handle touches the
     * edge and is refused, and an end too close to the start is pulled to startOffset plus the
     * minimum gap.
     */
    private boolean canMoveEnd(float offset) {
        if (minDuration <= 0) {
            return true;
        }
        if (minDuration >= duration) {
            return false;
        }
        boolean allow = false;
        float startPos = startOffset;
        float newEnd = endOffset + offset;
        if (newEnd + rightCrop.getWidth() >= getMeasuredWidth()) {
            if (endOffset != getMeasuredWidth() - rightCrop.getWidth()) {
                endOffset = getMeasuredWidth() - rightCrop.getWidth();
                requestLayout();
            }
            return allow;
        }
        int layoutSize = getMaxWidth();
        if (newEnd - startPos >= layoutSize) {
            allow = true;
        }
        if (!allow) {
            float right = Math.min(startOffset + layoutSize, getWidth() - rightCrop.getWidth());
            if (endOffset != right) {
                endOffset = right;
                requestLayout();
            }
        }
        return allow;
    }

    /**
     * Clamps the start to at least 0 and at most endOffset minus a handle width, then returns the
     * distance applied: a start of 50 moved by -80 ends at 0 and returns -50.
     */
    private float dragStartBackward(float offset) {
        float preLeftOffset = startOffset;
        startOffset = preLeftOffset + offset;
        if (startOffset < 0) {
            startOffset = 0;
        }
        if (startOffset + leftCrop.getMeasuredWidth() > endOffset) {
            startOffset = endOffset - leftCrop.getMeasuredWidth();
        }
        requestLayout();
        return startOffset - preLeftOffset;
    }

    /**
     * No lower clamp is needed here, because the offset is not negative.
     */
    private float dragStartForward(float offset) {
        float preOffset = startOffset;
        startOffset = preOffset + offset;
        if (startOffset + leftCrop.getMeasuredWidth() > endOffset) {
            startOffset = endOffset - leftCrop.getMeasuredWidth();
        }
        requestLayout();
        return startOffset - preOffset;
    }

    /**
     * Keeps the end at least one handle width past startOffset.
     */
    private float dragEndBackward(float offset) {
        float preOffset = endOffset;
        endOffset = preOffset + offset;
        if (endOffset - startOffset < leftCrop.getMeasuredWidth()) {
            endOffset = startOffset + leftCrop.getMeasuredWidth();
        }
        requestLayout();
        return endOffset - preOffset;
    }

    /**
     * Clamps the end to maxRightOffset first, then keeps it at least one handle width past the
     * start.
     */
    private float dragEndForward(float offset) {
        float preStartPos = endOffset;
        endOffset = preStartPos + offset;
        if (endOffset > maxRightOffset) {
            endOffset = maxRightOffset;
        }
        if (endOffset - startOffset < leftCrop.getMeasuredWidth()) {
            endOffset = startOffset + leftCrop.getMeasuredWidth();
        }
        requestLayout();
        return endOffset - preStartPos;
    }

    /**
     * The track is the whole containerWidth with edgeEnable, and otherwise containerWidth minus
     * both handle widths.
     */
    private float toFraction(float offset) {
        int bias;
        if (edgeEnable) {
            bias = 0;
            return offset / (containerWidth - bias);
        }
        bias = leftCrop.getMeasuredWidth() + rightCrop.getMeasuredWidth();
        return offset / (containerWidth - bias);
    }

    /**
     * Restores the -1 sentinel, so the next measure places the right handle at the far end.
     */
    public void reset() {
        initialWidth = 0;
        startOffset = 0f;
        endOffset = -1f;
        requestLayout();
    }

    /**
     * Reverses the handle-excluded form of toFraction: with a container of 1000 and handles of 40,
     * start 0.25 and end 0.75 give startOffset 230 and endOffset 40 + 690 = 730.
     */
    public void setRange(float start, float end) {
        float deltaWidth = containerWidth - leftCrop.getMeasuredWidth() - rightCrop.getMeasuredWidth();
        startOffset = start * deltaWidth;
        endOffset = leftCrop.getMeasuredWidth() + deltaWidth * end;
        requestLayout();
    }

    /**
     * Also resets both handles to the full range.
     */
    public void setDurationLimits(int duration, int minDuration) {
        this.duration = duration;
        this.minDuration = minDuration;
        startOffset = 0f;
        endOffset = -1f;
        requestLayout();
    }

    /**
     * The result is truncated: 0.5 of 60001 gives 30000.
     */
    public int toMillis(float fraction) {
        return (int) (fraction * duration);
    }

    /**
     * true的话，左和右设置不参考滑块宽度
     */
    public void setEdgeEnable(boolean edgeEnable) {
        // No relayout is requested, so the new mode applies from the next measure or drag.
        this.edgeEnable = edgeEnable;
    }

    public boolean isEdgeEnable() {
        return edgeEnable;
    }

    public void setOnDownListener(OnTouchDownListener down) {
        touchDownListener = down;
    }

    /**
     * start and end are fractions of the track as computed by toFraction.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(float start, float end);

        /**
         * This callback will be called multiple times according to the dragging events
         */
        void onRangeChanging(float start, float end);
    }

    public interface OnTouchDownListener {
        /**
         * Touch down listener
         */
        void onTouchDown();
    }

}
