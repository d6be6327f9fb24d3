/*
 * Both tests put three photos on the device with picked and pass them to open, which builds
 * EditPhotoActivity and lays its grid out by hand at 720x1000 so its view holders exist without a
 * real window. The first test drives the activity's controls, then reads what "next" handed to
 * MainActivity and what back left in the session. The second test sends raw touch events to the
 * grid, moving the main looper's clock between them so that a long press turns into a drag. picked
 * must run before open because it is what installs Device.
 */
package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.size.SizeOptionsView;
import com.prirovik.device.Device;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideshowSession;
import com.prirovik.slideshow.main.adapter.PhotoAdapter;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Arranging the picked photos: remove one, reorder, blur the background, choose a canvas, and
 * "next" opens the editor with them; back stores the order in the session.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    @Test
    public void arrangesPhotosAndOpensTheEditor() throws Exception {
        ArrayList<Photo> picked = picked();
        EditPhotoActivity activity = open(picked);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        TextView next = activity.findViewById(R.id.next);
        assertEquals(activity.getString(R.string.edit_photo_next, 3), next.getText().toString());

        // remove "a", then move "c" before "b"
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_photo_remove_iv).performClick();
        // Removing the item at position 0 ("a") leaves two, and the label's count follows.
        assertEquals(activity.getString(R.string.edit_photo_next, 2), next.getText().toString());
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // On [b, c], moving position 1 to 0 gives [c, b], which is the order asserted later as
        // picked 2 then picked 1.
        assertTrue(adapter.onItemMove(1, 0));

        // the lighter blur for every photo; the canvas fit shows it
        RecyclerView backgrounds = activity.findViewById(R.id.bg_recycler_view);
        // A measure spec of 0 is UNSPECIFIED; the explicit layout afterwards is what gives the
        // list bounds, so its holders are bound.
        backgrounds.measure(0, 0);
        backgrounds.layout(0, 0, 720, 200);
        activity.findViewById(R.id.scale_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Background option 1 is the one the test expects to set each photo's blur level to 50.
        backgrounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((SizeOptionsView) activity.findViewById(R.id.size_options_view)).setCheckedPosition(1);

        activity.findViewById(R.id.next).performClick();
        // Returns the intent recorded by startActivity, without opening MainActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Photo> sent = (List<Photo>) started.getSerializableExtra("PHOTO");
        assertEquals(Arrays.asList(picked.get(2), picked.get(1)), sent);
        // open passed 2, so 1 can only come from the size option checked above.
        assertEquals(1, started.getIntExtra("FIT_TYPE", -1));
        for (Photo photo : sent) {
            assertEquals(50, photo.getBlurLevel());
        }

        activity.onBackPressed();
        assertEquals(Arrays.asList(picked.get(2), picked.get(1)), SlideshowSession.getInstance().getPhotos());
    }

    /** A photo held and dragged onto the next one moves there and is drawn as the others once let go. */
    @Test
    public void draggedPhotoIsDrawnAsTheOthersOnceLetGo() throws Exception {
        ArrayList<Photo> picked = picked();
        RecyclerView grid = open(picked).findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // The centre of the first item in grid coordinates, where the finger goes down.
        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
        // The horizontal distance to the second item, so the drop lands on it.
        float dx = second.getX() - first.getX();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger still for longer than the long-press timeout, so the grid starts
        // dragging the item before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 20 ms after the last on the clock, so event times keep rising and
            // the grid can react between moves.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // Gives the drop and any settle animation time to finish before the order and alpha are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // "a" dragged onto "b": [a, b, c] becomes [b, a, c].
        assertEquals(Arrays.asList(picked.get(1), picked.get(0), picked.get(2)), ((PhotoAdapter) grid.getAdapter()).getPhotos());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tolerance of 0 demands exactly full alpha on every child, the dragged one
            // included.
            assertEquals("photo " + i, 1f, grid.getChildAt(i).getAlpha(), 0f);
        }
    }

    /**
     * Each photo is a file made on the device in the "Camera" album; the Photo keeps its absolute
     * path.
     */
    private static ArrayList<Photo> picked() throws Exception {
        Device.install();
        ArrayList<Photo> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            picked.add(new Photo(Device.putPhoto("Camera", name, 0x808080).getAbsolutePath()));
        }
        return picked;
    }

    /**
     * FIT_TYPE starts at 2, so the first test can tell when the choice of canvas changed it.
     */
    private static EditPhotoActivity open(ArrayList<Photo> picked) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        intent.putExtra("PHOTO", picked);
        intent.putExtra("FIT_TYPE", 2);
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1000);
        return activity;
    }
}
