/*
 * Puts two photos into two albums on a fake device. It first reads them through the synchronous
 * loadPhotos(context) call and checks the count, the album names, that each file exists, and that
 * the group keys differ. It then starts a context-built PhotoLoader, polls the main looper until
 * onDataChanged fires, and checks for exactly one change and a list that contains the beach photo.
 */
package com.quatatro.common.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.videos.loader.BaseLoader;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderTest {

    /** The gallery's photos come back with their albums, and the started loader reports them too. */
    @Test
    public void readsThePhotosOfTheGallery() throws Exception {
        Device.install();
        File beach = Device.putPhoto("Holiday", "beach.jpg", 0x3366CC);
        Device.putPhoto("Camera", "cat.jpg", 0xCC6633);

        // This call needs no listener and returns the list directly.
        List<Photo> photos = new PhotoLoader().loadPhotos(RuntimeEnvironment.getApplication());

        assertEquals(2, photos.size());
        // The album names are collected into a set so that the check does not depend on the order
        // of the photos.
        Set<String> albums = new HashSet<>();
        for (Photo photo : photos) {
            albums.add(photo.getAlbumName());
            assertTrue(new File(photo.getPath()).exists());
        }
        assertEquals(Set.of("Holiday", "Camera"), albums);
        // Photos in different albums must get different group keys.
        assertNotEquals(photos.get(0).getGroupKey(), photos.get(1).getGroupKey());

        PhotoLoader loader = new PhotoLoader(RuntimeEnvironment.getApplication());
        int[] changes = {0};
        loader.setLoaderListener(new BaseLoader.LoaderListener() {
            @Override
            public void onLoadStart(BaseLoader l) {
            }

            @Override
            public void onLoadFinished(BaseLoader l) {
            }

            @Override
            public void onDataChanged(BaseLoader l) {
                changes[0]++;
            }
        });
        loader.startLoading();
        // Up to 200 rounds of a 10 ms sleep plus running the main looper give about two seconds,
        // and the loop stops at the first change.
        for (int i = 0; i < 200 && changes[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one change is required, so a second notification sent by the time the loop ends
        // fails the test.
        assertEquals(1, changes[0]);
        // contains relies on Photo equality: a new Photo built from the same path must equal the
        // one that was loaded.
        assertTrue(loader.getPhotos().contains(new Photo(beach.getAbsolutePath())));
    }
}
