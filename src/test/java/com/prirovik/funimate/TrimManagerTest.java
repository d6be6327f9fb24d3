/*
 * Loads a generated 4 s clip into the TrimManager singleton, using FfmpegRetrieverShadow to supply
 * duration and frames. It collects the thumbnail paths the data listener reports and checks there
 * is one distinct, non-empty file for each slice.
 */
package com.prirovik.funimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.device.FfmpegRetrieverShadow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfmpegRetrieverShadow.class)
public class TrimManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TrimManager is a singleton, so it is reset after each test to keep its state out of the next
     * test.
     */
    @After
    public void reset() {
        TrimManager.getInstance().reset();
    }

    /** The strip gets one thumbnail file per slice of the clip, each its own file. */
    @Test
    public void loadsOneThumbnailPerSlice() throws Exception {
        File clip = TestClips.make(tmp.newFile("clip.mp4"), 4, 64, 48, false);
        List<String> shown = new ArrayList<>();
        TrimManager manager = TrimManager.getInstance();
        // Each call replaces the collected list rather than adding to it, so shown always holds
        // the latest list.
        manager.setDataListener(list -> {
            shown.clear();
            shown.addAll(list);
        });
        manager.loadMedia(clip.getPath());
        // Milliseconds, as the shadow reports the 4.0 s clip.
        assertEquals(4000, manager.getClipDuration());
        int slices = manager.getSliceCount();
        assertTrue(slices > 1);

        // Polls for up to 400 × 25 ms, about 10 s. Sleeping gives other threads time to write
        // thumbnails, and idle delivers what they posted to the main looper.
        for (int i = 0; i < 400 && shown.size() < slices; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(slices, shown.size());
        // A set of the same size as the list means no path was handed out twice.
        assertEquals(slices, new HashSet<>(shown).size());
        for (String path : shown) {
            assertTrue(path, new File(path).length() > 0);
        }
    }
}
