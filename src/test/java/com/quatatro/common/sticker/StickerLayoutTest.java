/*
 * Lays out a 720x720 StickerLayout by hand in a bare activity and adds a PhotoSticker, which must
 * be focused and centred. The test then drags the sticker with synthetic touch events and taps its
 * delete icon. Sticker-space points are turned into layout coordinates through the sticker's own
 * matrix, both to aim each touch and to check where the sticker ended up. A listener records
 * callback names so that their exact order can be asserted, and StickerManager's shared state is
 * reset after each test.
 */
package com.quatatro.common.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirovik.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerLayoutTest {

    @After
    public void forget() {
        // StickerManager is reached through getInstance, so its state would carry into the next
        // test in the same JVM without this reset.
        StickerManager.getInstance().reset();
    }

    /** A photo sticker is added centred and selected, dragged, and its delete icon removes it. */
    @Test
    public void addMoveAndDeleteAPhotoSticker() throws Exception {
        Device.install();
        File photo = Device.putPhoto("Camera", "cat.jpg", 0xCC6633);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerLayout layout = new StickerLayout(activity);
        // The view is never attached to a window, so it is measured and laid out by hand; a 720
        // square puts its centre at (360, 360).
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 720, 720);
        List<String> events = new ArrayList<>();
        layout.setOnStickerListener(new StickerLayout.OnStickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                events.add("added");
            }

            @Override
            public void onStickerRemoved(Sticker sticker) {
                events.add("removed");
            }

            @Override
            public void onStickersChanged() {
                events.add("changed");
            }

            @Override
            public void onStickerReleased(Sticker sticker) {
                events.add("released");
            }
        });

        PhotoSticker sticker = new PhotoSticker(activity, photo.getAbsolutePath());
        layout.addSticker(sticker);
        assertSame(sticker, layout.getFocusSticker());
        // The sticker's centre in its own coordinates is (width / 2, height / 2), and mapping it
        // through the matrix gives its place in the layout.
        float[] centre = screen(sticker, sticker.width / 2f, sticker.height / 2f);
        assertEquals(360f, centre[0], 1f);
        assertEquals(360f, centre[1], 1f);

        // Down at the centre, a move of +100, +50 and an up at the same point must shift the
        // sticker by that offset, giving a centre at (460, 410).
        touch(layout, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(layout, MotionEvent.ACTION_MOVE, centre[0] + 100, centre[1] + 50);
        touch(layout, MotionEvent.ACTION_UP, centre[0] + 100, centre[1] + 50);
        float[] moved = screen(sticker, sticker.width / 2f, sticker.height / 2f);
        assertEquals(460f, moved[0], 1f);
        assertEquals(410f, moved[1], 1f);

        // The delete bounds are in sticker coordinates, so their centre is mapped the same way to
        // find where to tap.
        RectF delete = sticker.getDeleteBounds();
        float[] icon = screen(sticker, delete.centerX(), delete.centerY());
        touch(layout, MotionEvent.ACTION_DOWN, icon[0], icon[1]);
        touch(layout, MotionEvent.ACTION_UP, icon[0], icon[1]);

        assertTrue(layout.isEmpty());
        assertNull(layout.getFocusSticker());
        // Exactly four callbacks in this order are allowed: the add, then changed, released and
        // removed from the drag and the delete tap; any extra or reordered event fails.
        assertEquals(List.of("added", "changed", "released", "removed"), events);
    }

    private static float[] screen(Sticker sticker, float x, float y) {
        float[] p = new float[2];
        // mapPoints writes the transformed point into p; getMatrix is the sticker-to-layout
        // transform.
        sticker.getMatrix().mapPoints(p, new float[]{x, y});
        return p;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with both its down time and event time set to now and meta state
        // 0; it is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
