/*
 * Puts three photos on the test device, one in Holiday and two in Camera, and drives the photo
 * picker through its album and photo lists. Each test opens the picker with an intent holding the
 * current photo list and FIT_TYPE 2, taps cells, presses next and reads the PHOTO list from the
 * result. The albums are polled for after setup because the album list can still be empty then.
 * Every tap is followed by a short sleep and a looper idle.
 */
package com.prirovik.slideshow.photo.pickphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.Device;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.photo.pickphoto.adapter.PhotoAdapter;
import com.prirovik.zenutilis.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * The files are kept so the tests can build the current list and compare picked paths.
     */
    private File beach;
    private File cat;
    private File dog;

    @Before
    public void putPhotos() throws Exception {
        Device.install();
        beach = Device.putPhoto("Holiday", "beach.jpg", 0x3366CC);
        cat = Device.putPhoto("Camera", "cat.jpg", 0xCC6633);
        dog = Device.putPhoto("Camera", "dog.jpg", 0x33CC66);
    }

    /** Picks one photo of each album and gets them back, in pick order, with the fit type. */
    @Test
    public void picksPhotosFromTwoAlbums() {
        PhotoActivity activity = open(new ArrayList<>());
        RecyclerView albums = activity.findViewById(R.id.album_recycler_view);
        RecyclerView photos = activity.findViewById(R.id.photo_recycler_view);
        assertEquals(2, albums.getAdapter().getItemCount());
        // the camera album comes first and is shown
        assertEquals(2, photos.getAdapter().getItemCount());

        // The path is read before any tap, so the test does not assume which Camera photo sits at
        // position 1.
        String fromCamera = photoAt(photos, 1);
        click(photos, 1);
        // Switching to the second album, Holiday, keeps the Camera pick, and the result lists
        // picks in tap order.
        click(albums, 1);
        assertEquals(1, photos.getAdapter().getItemCount());
        click(photos, 0);
        activity.findViewById(R.id.next_tv).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Photo> picked = pickedOf(shadow.getResultIntent());
        assertEquals(2, picked.size());
        assertEquals(fromCamera, picked.get(0).getPath());
        assertEquals(beach.getAbsolutePath(), picked.get(1).getPath());
        // The FIT_TYPE given in open must come back unchanged.
        assertEquals(2, shadow.getResultIntent().getIntExtra("FIT_TYPE", 0));
        assertTrue(activity.isFinishing());
    }

    /** The photos already in the slideshow come in picked; a second tap takes one back. */
    @Test
    public void aPickedPhotoIsTakenBackByASecondTap() {
        ArrayList<Photo> current = new ArrayList<>();
        current.add(new Photo(cat.getAbsolutePath()));
        current.add(new Photo(dog.getAbsolutePath()));
        PhotoActivity activity = open(current);
        RecyclerView photos = activity.findViewById(R.id.photo_recycler_view);

        // Both current photos come in picked, so tapping position 0 unpicks that photo and leaves
        // position 1 as the only pick.
        String kept = photoAt(photos, 1);
        click(photos, 0);
        activity.findViewById(R.id.next_tv).performClick();

        ArrayList<Photo> picked = pickedOf(shadowOf(activity).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals(kept, picked.get(0).getPath());
    }

    private PhotoActivity open(ArrayList<Photo> current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        // The list goes in as a Serializable extra, which is how pickedOf reads it back from the
        // result.
        intent.putExtra("PHOTO", current);
        intent.putExtra("FIT_TYPE", 2);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        PhotoActivity activity = controller.get();
        RecyclerView albums = activity.findViewById(R.id.album_recycler_view);
        // Polls up to 100 times, each pass about 10 ms of sleep and 50 ms of looper time, until
        // the album adapter has items. One more idle afterwards runs work posted once the albums
        // arrive.
        for (int i = 0; i < 100 && albums.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        idle();
        return activity;
    }

    private static String photoAt(RecyclerView photos, int position) {
        return ((PhotoAdapter) photos.getAdapter()).getItem(position).getPath();
    }

    private static void click(RecyclerView list, int position) {
        // A null holder means the list has not laid out that position, so the assertion names the
        // position instead of failing on a null pointer.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no cell at " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Photo> pickedOf(Intent result) {
        return (ArrayList<Photo>) result.getSerializableExtra("PHOTO");
    }

    private static void idle() {
        try {
            // The real sleep gives work on other threads time before the looper is advanced. An
            // interruption is rethrown unchecked so the callers need no throws clause.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
