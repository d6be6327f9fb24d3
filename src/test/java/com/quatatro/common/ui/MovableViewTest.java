/*
 * Checks how MovableView turns horizontal finger positions into offsets for its move listener, and
 * how the listener's return value sets the base for the next offset. The listener accepts at most
 * 20 px per move and answers Integer.MIN_VALUE for leftward moves, and the expected events treat
 * that answer as a refusal.
 */
package com.quatatro.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovableViewTest {

    /** The handle reports finger moves from where the last applied move left it; a refused move is not kept. */
    @Test
    public void reportsMovesFromTheAppliedPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        MovableView handle = new MovableView(activity);
        parent.addView(handle);
        List<String> events = new ArrayList<>();
        handle.setOnMoveEventListener(new MovableImageView.OnMoveEventListener() {
            @Override
            public void onMoveStart() {
                events.add("start");
            }

            @Override
            public float onMove(float offset) {
                events.add("move " + (int) offset);
                // the range takes at most 20 px at a time, and refuses moves to the left
                return offset < 0 ? Integer.MIN_VALUE : Math.min(20, offset);
            }

            @Override
            public void onMoveEnd() {
                events.add("end");
            }
        });

        // The press at 100 sets the base. At 150 the offset is 50, 20 is applied and the base
        // becomes 120. At 160 the offset is 40, 20 more is applied and the base becomes 140. At
        // 130 the offset is -10, which is refused, so the base stays 140.
        touch(handle, MotionEvent.ACTION_DOWN, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 150);
        touch(handle, MotionEvent.ACTION_MOVE, 160);
        touch(handle, MotionEvent.ACTION_MOVE, 130);
        touch(handle, MotionEvent.ACTION_UP, 130);

        assertEquals(List.of("start", "move 50", "move 40", "move -10", "end"), events);
    }

    /**
     * The event is built with x equal to rawX, and an obtained event's raw position equals its x
     * until an offset is applied, so the handle sees the intended raw position.
     */
    private static void touch(MovableView view, int action, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
