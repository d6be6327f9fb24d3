package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
        Device.install();
        ArrayList<Photo> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            picked.add(new Photo(Device.putPhoto("Camera", name, 0x808080).getAbsolutePath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        intent.putExtra("PHOTO", picked);
        intent.putExtra("FIT_TYPE", 2);
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1000);
        TextView next = activity.findViewById(R.id.next);
        assertEquals(activity.getString(R.string.edit_photo_next, 3), next.getText().toString());

        // remove "a", then move "c" before "b"
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_photo_remove_iv).performClick();
        assertEquals(activity.getString(R.string.edit_photo_next, 2), next.getText().toString());
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        assertTrue(adapter.onItemMove(1, 0));

        // the lighter blur for every photo; the canvas fit shows it
        RecyclerView backgrounds = activity.findViewById(R.id.bg_recycler_view);
        backgrounds.measure(0, 0);
        backgrounds.layout(0, 0, 720, 200);
        activity.findViewById(R.id.scale_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        backgrounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((SizeOptionsView) activity.findViewById(R.id.size_options_view)).setCheckedPosition(1);

        activity.findViewById(R.id.next).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Photo> sent = (List<Photo>) started.getSerializableExtra("PHOTO");
        assertEquals(Arrays.asList(picked.get(2), picked.get(1)), sent);
        assertEquals(1, started.getIntExtra("FIT_TYPE", -1));
        for (Photo photo : sent) {
            assertEquals(50, photo.getBlurLevel());
        }

        activity.onBackPressed();
        assertEquals(Arrays.asList(picked.get(2), picked.get(1)), SlideshowSession.getInstance().getPhotos());
    }
}
