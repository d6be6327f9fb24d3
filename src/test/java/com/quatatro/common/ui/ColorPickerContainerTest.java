/*
 * Drives ColorPickerContainer's colour wheel with touch events and records each listener call as
 * text, so the test can assert both the order and the values of the callbacks. A press at the
 * centre followed by a release at the right edge should give a user change to white, then a
 * non-user report of red, then done with red.
 */
package com.quatatro.common.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quatatro.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerContainerTest {

    /** Dragging on the wheel reports colours while moving, the last one again on release; done gives it. */
    @Test
    public void wheelReportsColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerContainer picker = new ColorPickerContainer(activity);
        // Each entry is one callback as a string: the hex colour plus the fromUser flag, or "done"
        // or "cancel".
        List<String> events = new ArrayList<>();
        picker.setOnColorListener(new ColorPickerContainer.ColorPickListener() {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onDone(int color) {
                events.add("done " + Integer.toHexString(color));
            }

            @Override
            public void onColorChanged(int color, boolean fromUser) {
                events.add(Integer.toHexString(color) + " " + fromUser);
            }
        });
        View wheel = picker.findViewById(R.id.color_wheel);
        // The wheel is laid out directly at 200 by 200 px, so (100,100) is its centre and
        // (200,100) its right edge, as the touches below assume.
        wheel.layout(0, 0, 200, 200);

        // the right edge of the wheel is pure red, the centre white
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(wheel, MotionEvent.ACTION_UP, 200, 100);
        picker.findViewById(R.id.color_picker_done).performClick();

        String white = Integer.toHexString(Color.WHITE);
        String red = Integer.toHexString(Color.RED);
        assertEquals(List.of(white + " true", red + " false", "done " + red), events);
    }

    /**
     * Builds a one-off event at view-local coordinates and recycles it after dispatch, because
     * obtained events come from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
