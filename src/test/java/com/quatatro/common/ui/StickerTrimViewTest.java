/*
 * Checks StickerTrimView's two handles on a 1000 by 50 px layout. Dragging the end handle 300 px
 * to the left moves the end of the range. A tap with no movement on the start handle reaches the
 * click listener with isStart true and leaves the start at 0.2. StickerManager is a shared
 * instance, so it is reset after each test.
 */
package com.quatatro.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatro.common.DensityUtil;
import com.quatatro.common.sticker.Sticker;
import com.quatatro.common.sticker.StickerManager;
import com.quatatro.common.sticker.TextSticker;
import com.quatatro.common.sticker.TextStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerTrimViewTest {

    @After
    public void forget() {
        StickerManager.getInstance().reset();
    }

    /** Dragging the end handle shortens the range; a tap on the start handle opens its menu. */
    @Test
    public void handlesSetTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextStyle style = new TextStyle(null);
        style.setText("hi");
        Sticker sticker = new TextSticker(activity, style);
        StickerTrimView view = new StickerTrimView(activity, sticker, 0.2f);
        new FrameLayout(activity).addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 50);
        // One-element arrays let the listener lambdas record what they received for the assertions
        // below.
        View[] released = {null};
        view.setOnOverScrollListener(new StickerTrimView.OnOverScrollListener() {
            @Override
            public void onOverScroll(StickerTrimView v, int dx) {
            }

            @Override
            public void onIndicatorReleased(StickerTrimView v, View indicator) {
                released[0] = indicator;
            }
        });
        Object[] clicked = {null, null};
        view.setOnIndicatorClickListener((indicator, isStart) -> {
            clicked[0] = indicator;
            clicked[1] = isStart;
        });

        // Child 1 is the end handle and child 0 the start handle, the order the assertions rely
        // on.
        View end = view.getChildAt(1);
        // Pressing at 995, near the right edge of the 1000 px view, and dragging to 695 is a 300
        // px move to the left.
        touch(end, MotionEvent.ACTION_DOWN, 995);
        touch(end, MotionEvent.ACTION_MOVE, 695);
        touch(end, MotionEvent.ACTION_UP, 695);
        assertSame(end, released[0]);
        // time runs between the handles: the view less one handle on each side
        float expectedEnd = 1f - 300f / (1000 - 2 * DensityUtil.dpToPx(12));
        assertEquals(expectedEnd, view.getIndicatorPosition(end), 1e-4);
        // The dragged handle's position and the range end are expected to agree.
        assertEquals(expectedEnd, view.getEnd(), 1e-4);

        View start = view.getChildAt(0);
        // A press and release at the same x is a tap, so the range should not change and the click
        // listener fires instead.
        touch(start, MotionEvent.ACTION_DOWN, 205);
        touch(start, MotionEvent.ACTION_UP, 205);
        assertSame(start, clicked[0]);
        assertEquals(true, clicked[1]);
        assertEquals(0.2f, view.getStart(), 1e-4);
        // A view that is neither handle gives -1.
        assertEquals(-1f, view.getIndicatorPosition(view), 0f);
    }

    private static void touch(View view, int action, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
