/*
 * Registers two one-second 64x48 clips on a fake device, one in "Trips" and then one in "Camera",
 * and opens VideoGalleryActivity. Because the gallery loads in the background, the test polls
 * until the adapter holds both videos, then checks their group order and separate headers. It then
 * calls the grid's item-click listener directly and checks that the started Intent opens
 * TrimActivity with the Camera clip.
 */
package com.prirovik.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.funimate.trim.TrimActivity;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.videos.adapter.VideoGridAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two videos in two folders show under their folders, Camera first; a tap opens the trimmer. */
    @Test
    public void showsVideosByFolderAndOpensTheTrimmer() throws Exception {
        Device.install();
        Device.putVideo("Trips", TestClips.make(new File(tmp.getRoot(), "trip.mp4"), 1, 64, 48, false), 1000, 64, 48);
        // Camera is added after Trips, yet the adapter is expected to list Camera first, so the
        // shown order does not follow the order of insertion.
        File cam = Device.putVideo("Camera", TestClips.make(new File(tmp.getRoot(), "cam.mp4"), 1, 64, 48, false), 1000, 64, 48);

        VideoGalleryActivity activity = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        // The adapter is private and read through reflection by the field name "adapter"; renaming
        // that field breaks this test.
        VideoGridAdapter adapter = ReflectionHelpers.getField(activity, "adapter");
        // Up to 200 rounds of a 50 ms sleep followed by running the due main-looper tasks give
        // about ten seconds, and the loop stops as soon as two videos have arrived.
        for (int i = 0; i < 200 && adapter.getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals("Camera", adapter.getVideo(0).getGroupName());
        assertEquals("Trips", adapter.getVideo(1).getGroupName());
        // Different header ids put each video under its own folder header.
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(1));

        StickyGridHeadersGridView grid = activity.findViewById(R.id.video_grid);
        // the grid hands its listener the adapter's own position
        AdapterView.OnItemClickListener tap = ReflectionHelpers.getField(grid, "mOnItemClickListener");
        tap.onItemClick(grid, null, 0, 0);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        // Position 0 is the Camera clip, so the MyVideo in the "MY_VIDEO" extra must carry its
        // path.
        assertEquals(cam.getPath(), ((MyVideo) trim.getSerializableExtra("MY_VIDEO")).getVideoFilePath());
    }
}
