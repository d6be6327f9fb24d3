/*
 * Lets the user pick a time range on a strip by dragging two handles, with side shadows dimming
 * the parts outside the range. startOffset and endOffset hold the pixel left edges of the left and
 * right handles. Each drag step goes through that handle's onMove, which for outward moves first
 * asks the listener whether the new range is allowed. It then updates the offsets through one of
 * the four move methods and reports any changed edge as fractions of the track width. onMeasure
 * sizes the shadows from the offsets and onLayout places the handles, so every offset change ends
 * in requestLayout; the child views must be assigned and initCropListeners called before the first
 * measure.
 */
package com.prirovik.funimate.trim.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatro.common.Analytics;
import com.quatatro.common.ui.MovableView;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.slideshow.R;

public class VideoTrimView extends FrameLayout {

    protected MovableView leftCrop;

    protected MovableView rightCrop;

    protected View selectedShadow;

    protected View leftShadow;

    protected View rightShadow;

    /**
     * The listener also supplies the length limit and the range check; without it, outward moves
     * are always refused.
     */
    private TrimChangeListener listener;

    /**
     * Largest allowed gap between the two offsets; 0 means unset, and the first measure replaces
     * it with contentWidth.
     */
    private int maxWidth = 0;

    /**
     * Smallest allowed gap; nothing here changes it from 0, so the move methods only keep the
     * handles from crossing.
     */
    private int minWidth = 0;

    private double videoDuration;

    private float startOffset = 0;

    /**
     * A negative value means the starting right handle position has not been worked out yet;
     * onMeasure sets it once.
     */
    private float endOffset = -1;

    /**
     * Furthest left edge the right handle may take, set in onLayout; it is 0 before the first
     * layout.
     */
    private int maxRight;

    private int contentWidth;

    /**
     * True while the next refused move of this handle may show the limit toast. It is cleared on
     * the first refusal and set again when the drag ends, giving at most one toast per drag.
     */
    private boolean leftWarningShown = true;

    private boolean rightWarningShown = true;

    public VideoTrimView(Context context) {
        super(context);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initCropListeners() {
        leftCrop.setOnMoveEventListener(new MovableView.OnMoveEventListener() {

            @Override
            public void onMoveFinished() {
                Analytics.logEvent("homepage_effect_confirm_trim");
                leftWarningShown = true;
            }

            @Override
            public float onMove(float dx) {
                float beforeStart = startOffset;
                float beforeEnd = endOffset;
                // Only outward moves, leftward for this handle, are checked with the listener;
                // moves that shrink the range are always applied.
                boolean isPre = dx < 0;

                if (isPre && !isLeftMoveAllowed(dx)) {
                    if (leftWarningShown) {
                        leftWarningShown = false;
                        if (listener != null && listener.getMaxDuration() >= 30) {
                            ToastHelper.show(R.string.trim_longest_30_s);
                        }
                    }
                    // move rejected
                    return -Integer.MAX_VALUE;
                }

                // The returned value is the distance actually moved after clamping, which can be
                // smaller than dx.
                float offset = isPre ? moveLeftCropBack(dx) : moveLeftCropForward(dx);
                // A move can push the other edge too, so each edge is compared with its earlier
                // value and reported separately.
                if (beforeStart != startOffset) notifyLeftChanged();
                if (beforeEnd != endOffset) notifyRightChanged();
                return offset;
            }
        });

        rightCrop.setOnMoveEventListener(new MovableView.OnMoveEventListener() {
            @Override
            public void onMoveFinished() {
                rightWarningShown = true;
                Analytics.logEvent("homepage_effect_confirm_trim");
            }

            @Override
            public float onMove(float dx) {
                float beforeStart = startOffset;
                float beforeEnd = endOffset;
                boolean isPre = dx < 0;


                // For the right handle the outward direction is to the right.
                if (!isPre && !isRightMoveAllowed(dx)) {
                    if (rightWarningShown) {
                        rightWarningShown = false;
                        if (listener != null && listener.getMaxDuration() >= 30) {
                            ToastHelper.show(R.string.trim_longest_30_s);
                        }
                    }
                    // move rejected
                    return -Integer.MAX_VALUE;
                }
                float offset = isPre ? moveRightCropBack(dx) : moveRightCropForward(dx);
                if (beforeStart != startOffset) notifyLeftChanged();
                if (beforeEnd != endOffset) notifyRightChanged();
                return offset;
            }
        });
    }

    /**
     * Runs the same clamping as moveLeftCropBack on copies of the offsets, so the range can be
     * checked without changing state.
     */
    private boolean isLeftMoveAllowed(float dx) {
        float newStart = startOffset;
        float newEnd = endOffset;
        newStart += dx;
        if (newStart < 0) newStart = 0;
        if (newEnd - newStart > maxWidth) newEnd = newStart + maxWidth;

        double start = toFraction(newStart);
        double end = toFraction(newEnd);

        if (listener != null) {
            return listener.isRangeValid(start, end);
        }
        return false;
    }

    /**
     * Mirrors moveRightCropForward on copies of the offsets.
     */
    private boolean isRightMoveAllowed(float dx) {
        float newStart = startOffset;
        float newEnd = endOffset;
        newEnd += dx;
        if (newEnd > maxRight) newEnd = maxRight;
        if (newEnd - newStart > maxWidth) newStart = newEnd - maxWidth;

        double start = toFraction(newStart);
        double end = toFraction(newEnd);

        if (listener != null) {
            return listener.isRangeValid(start, end);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure has already measured the children, so their sizes can be read here.
        int cropWidth = leftCrop.getMeasuredWidth();

        contentWidth = selectedShadow.getMeasuredWidth();

        if (maxWidth <= 0) {
            maxWidth = contentWidth;
        }

        if (endOffset < 0) {
            // The listener's maximum is the video's length in seconds, as in the limit toast.
            if (listener != null) videoDuration = listener.getMaxDuration();
            // With contentWidth 1000 and 40 px handles, a 60 s video puts the right handle at 30 /
            // 60 * 960 = 480, a fraction of 0.5, while a 20 s video puts it at 960, the full
            // track. With no listener the duration stays 0 and the full track is used.
            endOffset = videoDuration > 30
                    ? (float) (30 / videoDuration * (contentWidth - leftCrop.getMeasuredWidth()))
                    : selectedShadow.getMeasuredWidth() - cropWidth;
        }

        // The left shadow covers the area before the left handle, so its width is startOffset;
        // both shadows keep their earlier measured height.
        leftShadow.measure(
                MeasureSpec.makeMeasureSpec((int) startOffset, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftShadow.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );

        // The right shadow covers what lies past the right handle, clamped at 0 so a handle at the
        // far end casts none.
        int rightShadowWidth = (int) (selectedShadow.getMeasuredWidth() - endOffset - cropWidth);
        if (rightShadowWidth < 0) {
            rightShadowWidth = 0;
        }

        rightShadow.measure(
                MeasureSpec.makeMeasureSpec(rightShadowWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightShadow.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // maxRight is the smaller of this view's width and contentWidth, less the right handle's
        // width, so the handle stays fully inside both.
        maxRight = right - left - rightCrop.getWidth();
        if (maxRight > contentWidth - rightCrop.getWidth()) {
            maxRight = contentWidth - rightCrop.getWidth();
        }

        int margin = leftCrop.getMeasuredWidth() / 2;

        // The handles keep their vertical position and move only sideways to the stored offsets.
        leftCrop.layout((int) startOffset, leftCrop.getTop(), (int) startOffset + leftCrop.getWidth(), leftCrop.getBottom());
        rightCrop.layout((int) endOffset, rightCrop.getTop(), (int) endOffset + rightCrop.getWidth(), rightCrop.getBottom());
        leftShadow.layout(0, leftShadow.getTop(), leftShadow.getMeasuredWidth(), leftShadow.getBottom());

        int more = rightShadow.getMeasuredWidth();
        int paddingRight = selectedShadow.getRight();
        // The right shadow is aligned to the selected shadow's right edge and takes its vertical
        // bounds from the left shadow.
        rightShadow.layout(paddingRight - more, leftShadow.getTop(), paddingRight, leftShadow.getBottom());

        margin = leftCrop.getMeasuredWidth() / 2;
    }

    public void setOnChangedListener(TrimChangeListener l) {
        listener = l;
    }

    private void notifyRightChanged() {
        if (listener != null) {
            listener.onRightChanged(toFraction(startOffset), toFraction(endOffset));
        }
        requestLayout();
    }

    private void notifyLeftChanged() {
        if (listener != null) {
            listener.onLeftChanged(toFraction(startOffset), toFraction(endOffset));
        }
        requestLayout();
    }

    // pixel offset as a fraction of the movable track width
    private double toFraction(float dimension) {
        // With contentWidth 1000 and 40 px handles, an offset of 480 gives 480 / 960 = 0.5.
        return dimension / (contentWidth - leftCrop.getMeasuredWidth());
    }

    /**
     * Moving left clamps at 0. If the range then exceeds maxWidth, the right edge is pulled along,
     * which onMove reports as a right change.
     */
    private float moveLeftCropBack(float dx) {
        float result = startOffset;
        startOffset += dx;
        if (startOffset < 0) startOffset = 0;

        if (endOffset - startOffset > maxWidth) {
            endOffset = startOffset + maxWidth;
        }

        requestLayout();

        return startOffset - result;
    }

    /**
     * The left edge has no clamp of its own. If it passes the right edge less minWidth, the right
     * edge is pushed ahead, and where that would pass maxRight both are pinned there. Start 900,
     * end 950, maxRight 960 and dx 80 give start 980, end 980 capped to 960 and start 960, so 60
     * is returned.
     */
    private float moveLeftCropForward(float dx) {
        float result = startOffset;
        startOffset += dx;
        if (endOffset - startOffset < minWidth) {
            endOffset = startOffset + minWidth;
            if (endOffset > maxRight) {
                endOffset = maxRight;
                startOffset = endOffset - minWidth;
            }
        }

        requestLayout();

        return startOffset - result;
    }

    /**
     * Mirrors moveLeftCropForward at the left end. With start 10, end 30 and dx -50, end -20 drags
     * start to -20; start is then raised to 0 and end set to 0, so -30 is returned.
     */
    private float moveRightCropBack(float dx) {
        float result = endOffset;
        endOffset += dx;

        if (endOffset - startOffset < minWidth) {
            startOffset = endOffset - minWidth;
            if (startOffset < 0) {
                startOffset = 0;
                endOffset = startOffset + minWidth;
            }
        }

        requestLayout();

        return endOffset - result;
    }

    /**
     * Clamps the right edge at maxRight and pulls the left edge along if the range grows past
     * maxWidth.
     */
    private float moveRightCropForward(float dx) {
        float result = endOffset;
        endOffset += dx;
        if (endOffset > maxRight) endOffset = maxRight;
        if (endOffset - startOffset > maxWidth) {
            startOffset = endOffset - maxWidth;
        }
        requestLayout();

        return endOffset - result;
    }

    public interface TrimChangeListener {
        /**
         * The value is compared with 30 for the toast and used as the video length in onMeasure.
         */
        int getMaxDuration();

        /**
         * Callers pass both handle offsets as fractions of the track; the second argument is the
         * end position, not a length.
         */
        void onLeftChanged(double start, double duration);

        void onRightChanged(double start, double duration);

        boolean isRangeValid(double start, double duration);
    }
}
