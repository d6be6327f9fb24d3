/*
 * Draws the stickers kept in the StickerManager singleton and turns touches into changes on them.
 * On finger down, onTouchEvent picks one sticker, either through an icon of the selected sticker
 * or by hit-testing, and sets a mode: drag, slide or pinch. Each move changes that sticker
 * directly and redraws. Finger up then reports the change, or treats the touch as a tap or a
 * double tap. Size changes shift the stickers by half the difference and pass the new size to the
 * manager.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * The layer over the preview that shows the stickers of {@link StickerManager} and lets the user work
 * them: tap to select (a second tap on it tells the click listener again), double tap to edit, drag to
 * move, pinch or the slide icon to scale and turn, the corner icons to delete, mirror or edit. It keeps
 * the canvas ratio it is given, like the preview under it, and gives StickerManager its size.
 */
public class StickerLayout extends View {

    /**
     * What {@link StickerManager} reports.
     */
    public interface StickerListener {
        void onStickerRemoved(Sticker sticker);

        void onStickerUpdated(Sticker sticker);

        void onStickerSelected();
    }

    public interface OnStickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerRemoved(Sticker sticker);

        /**
         * The selection changed or a sticker was mirrored or edited.
         */
        void onStickersChanged();

        /**
         * The finger left a sticker it moved, scaled or turned.
         */
        void onStickerReleased(Sticker sticker);
    }

    public interface OnStickerClickListener {
        void onStickerClick(Sticker sticker);
    }

    public interface OnStickerDoubleClickListener {
        void onStickerDoubleClick(Sticker sticker);
    }

    /**
     * In drag the sticker follows one finger. Slide and pinch scale and turn it by how the finger
     * distance and angle change: slide measures from the sticker's centre, pinch between two
     * fingers.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SLIDE = 2;
    private static final int MODE_PINCH = 3;

    /**
     * Width over height. It stays 0 until setRatio is called, and then measuring is left to View.
     */
    private float ratio;
    private OnStickerListener stickerListener;
    private OnStickerClickListener clickListener;
    private OnStickerDoubleClickListener doubleClickListener;

    /**
     * The sticker the current gesture acts on. It is null when the gesture started off every
     * sticker, after up or cancel, or when the manager removes the sticker mid-gesture.
     */
    private Sticker touched;
    private int mode = MODE_NONE;
    /**
     * downX and downY hold where the finger landed, for the slop test; lastX and lastY hold the
     * previous event, for drag steps.
     */
    private float lastX, lastY, downX, downY;
    /**
     * Finger distance and angle in degrees at the previous step of a slide or pinch; each step
     * scales and turns by the change from these.
     */
    private float lastDistance, lastAngle;
    private boolean moved;
    /**
     * The last single tap, kept to pair a second tap on the same sticker into a double tap.
     */
    private long lastTapTime;
    private Sticker lastTapped;
    private final int touchSlop;

    public StickerLayout(Context context) {
        this(context, null);
    }

    public StickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Registers this view's listener with the shared manager; addSticker registers it again
        // before adding.
        StickerManager.getInstance().setListener(managerListener);
    }

    public void setOnStickerListener(OnStickerListener listener) {
        this.stickerListener = listener;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnStickerDoubleClickListener(OnStickerDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * @param ratio width divided by height of the canvas
     */
    public void setRatio(float ratio) {
        // Layout is requested only when the ratio differs.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Height follows the width. If that exceeds a bounded height, the height is capped and the
        // width recomputed: width 1080 at 9/16 asks for 1920, and a 1500 limit gives 1500 x 844.
        int height = Math.round(width / ratio);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ratio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        StickerManager manager = StickerManager.getInstance();
        for (Sticker sticker : manager.getStickers()) {
            sticker.onSizeChanged(w - oldw, h - oldh, (w - oldw) / 2, (h - oldh) / 2);
            // keeps each sticker where it was relative to the centre
            if (oldw > 0 && oldh > 0) {
                // When the width goes from 1000 to 800, each sticker moves 100 px left. On the
                // first layout, with an old size of 0, nothing moves.
                sticker.translate((w - oldw) / 2f, (h - oldh) / 2f);
            }
        }
        // The manager gets the new size after the stickers are shifted; a new PhotoSticker centres
        // itself on it.
        manager.setWidth(w);
        manager.setHeight(h);
    }

    public void addSticker(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        StickerManager manager = StickerManager.getInstance();
        manager.setListener(managerListener);
        manager.addSticker(sticker);
        // A new sticker becomes the selected one at once, so its frame and icons show.
        manager.selectSticker(sticker);
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
    }

    public void removeSticker(Sticker sticker) {
        StickerManager.getInstance().removeSticker(sticker);
        invalidate();
    }

    public void setFocusSticker(Sticker sticker) {
        StickerManager.getInstance().selectSticker(sticker);
        invalidate();
    }

    public Sticker getFocusSticker() {
        return StickerManager.getInstance().getSelectedSticker();
    }

    public List<Sticker> getStickersList() {
        return StickerManager.getInstance().getStickers();
    }

    public boolean hasTextSticker() {
        return StickerManager.getInstance().hasTextSticker();
    }

    public boolean isEmpty() {
        return StickerManager.getInstance().isEmpty();
    }

    /**
     * Forgets every sticker, when the editor closes.
     */
    public void release() {
        // Clears the shared manager as well as this view's gesture state, so no sticker stays in
        // the singleton.
        StickerManager.getInstance().reset();
        touched = null;
        lastTapped = null;
    }

    /**
     * Passes what StickerManager reports on to the editor.
     */
    private final StickerListener managerListener = new StickerListener() {
        @Override
        public void onStickerRemoved(Sticker sticker) {
            // Dropping the reference ends a gesture on a removed sticker: the next move sees null
            // and returns false.
            if (touched == sticker) {
                touched = null;
            }
            if (stickerListener != null) {
                stickerListener.onStickerRemoved(sticker);
            }
        }

        @Override
        public void onStickerUpdated(Sticker sticker) {
            if (stickerListener != null) {
                stickerListener.onStickersChanged();
            }
        }

        @Override
        public void onStickerSelected() {
            if (stickerListener != null) {
                stickerListener.onStickersChanged();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : StickerManager.getInstance().getStickers()) {
            // Restoring to the count taken before each sticker keeps any save, restore or matrix
            // change it makes from reaching the next one.
            int count = canvas.getSaveCount();
            sticker.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    private static float[] toLocal(Sticker sticker, float x, float y) {
        Matrix invert = new Matrix();
        // Maps a screen point back into the sticker's own coordinates, where its bounds and icon
        // rectangles are defined.
        sticker.getMatrix().invert(invert);
        float[] local = new float[2];
        invert.mapPoints(local, new float[]{x, y});
        return local;
    }

    private static boolean hit(RectF bounds, float[] p) {
        return bounds != null && bounds.contains(p[0], p[1]);
    }

    /**
     * An icon of the selected sticker under the finger acts at once; true when one did.
     */
    private boolean handleIconTouch(float x, float y) {
        Sticker selected = getFocusSticker();
        // Only a selected, unlocked StickerItem offers icons; any other touch falls through to
        // hit-testing.
        if (!(selected instanceof StickerItem) || selected.locked) {
            return false;
        }
        StickerItem item = (StickerItem) selected;
        float[] p = toLocal(item, x, y);
        // The icons are checked in this order, so where they overlap on a small sticker, delete
        // wins, then edit, slide and mirror.
        if (hit(item.getDeleteBounds(), p)) {
            removeSticker(item);
            return true;
        }
        // The edit icon reports through the double-click listener, the same path as a double tap.
        if (item.isEditable() && hit(item.getEditBounds(), p)) {
            if (doubleClickListener != null) {
                doubleClickListener.onStickerDoubleClick(item);
            }
            return true;
        }
        // Text stickers get no slide. Only the mode is set here; onTouchEvent takes the starting
        // distance and angle.
        if (!(item instanceof TextSticker) && hit(item.getSlideBounds(), p)) {
            touched = item;
            mode = MODE_SLIDE;
            return true;
        }
        if (hit(item.getMirrorBounds(), p)) {
            item.toggleMirror();
            StickerManager.getInstance().notifyStickerUpdated(item);
            invalidate();
            return true;
        }
        return false;
    }

    private float[] center(Sticker sticker) {
        float[] c = new float[2];
        // The centre of the content in screen coordinates, from which the slide's distance and
        // angle are measured.
        sticker.getMatrix().mapPoints(c, new float[]{sticker.width / 2f, sticker.height / 2f});
        return c;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                mode = MODE_NONE;
                touched = null;
                if (handleIconTouch(x, y)) {
                    if (mode == MODE_SLIDE) {
                        // With the centre at (500, 500) and the finger at (600, 500), distance is
                        // 100 and angle 0. Moving to (500, 700) then passes scale 2 and rotate 90.
                        float[] c = center(touched);
                        lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                        lastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    }
                    return true;
                }
                touched = StickerManager.getInstance().findStickerAt(x, y);
                if (touched != null) {
                    mode = MODE_DRAG;
                    return true;
                }
                // Returning false on a down that hits nothing leaves the rest of this gesture to
                // other views.
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts a pinch, and only on a sticker already held; a third
                // finger changes nothing.
                if (touched != null && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastDistance = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    return false;
                }
                // Movement within the touch slop still counts as a tap; once past it, the gesture
                // stays moved until up.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_DRAG && moved) {
                    // lastX is updated on every move, even inside the slop. The first drag step is
                    // therefore only the last small move, not the whole way from the down point.
                    touched.translate(x - lastX, y - lastY);
                } else if (mode == MODE_SLIDE) {
                    float[] c = center(touched);
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    if (lastDistance > 0 && distance > 0) {
                        touched.scale(distance / lastDistance, distance / lastDistance);
                    }
                    touched.rotate(angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    // Any pinch step marks the gesture moved, so lifting ends it as a release, not
                    // a tap.
                    moved = true;
                    float distance = spacing(event);
                    float angle = angle(event);
                    if (lastDistance > 0 && distance > 0) {
                        touched.scale(distance / lastDistance, distance / lastDistance);
                    }
                    touched.rotate(angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // After a pinch the remaining finger does nothing, since the mode is no longer
                    // drag.
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touched != null) {
                    // A slide counts as a change even if the finger never moved.
                    if (moved || mode == MODE_SLIDE) {
                        StickerManager.getInstance().notifyStickerUpdated(touched);
                        if (stickerListener != null) {
                            stickerListener.onStickerReleased(touched);
                        }
                    } else {
                        onTap(touched, event.getEventTime());
                    }
                }
                touched = null;
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the gesture with no report; changes already applied to the sticker
                // remain.
                touched = null;
                mode = MODE_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(Sticker sticker, long time) {
        // If the timeout is 300 ms, taps on one sticker at 1000 and 1200 ms make a double tap.
        // lastTapped is then cleared, so a third tap at 1350 starts a new pair.
        boolean doubleTap = sticker == lastTapped && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTapped = doubleTap ? null : sticker;
        lastTapTime = time;
        if (doubleTap) {
            if (doubleClickListener != null) {
                doubleClickListener.onStickerDoubleClick(sticker);
            }
        } else if (clickListener != null) {
            clickListener.onStickerClick(sticker);
        } else {
            // With no click listener, the tap selects the sticker through the manager, with its
            // callback.
            StickerManager.getInstance().selectStickerWithCallback(sticker, true);
        }
        invalidate();
    }

    private static float spacing(MotionEvent event) {
        // Only the first two pointers are used; any others are ignored.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
