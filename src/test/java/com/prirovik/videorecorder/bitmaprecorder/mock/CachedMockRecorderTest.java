/*
 * Plays a two-frame clip through a CachedMockRecorder wired to a RecordingPipeline, moving
 * Robolectric's main-looper clock by hand instead of waiting in real time. The clip comes from two
 * solid-colour JPEGs in a temporary folder: red for the first half second and blue for the second.
 * A frame listener samples the centre pixel of each shown bitmap, and a recorder listener keeps
 * the last progress time and the finish flag. The test checks the colour at start, after 700 ms of
 * play, after a seek back while paused, and that playback reports success once the rest of the
 * clip has run.
 */
package com.prirovik.videorecorder.bitmaprecorder.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.videorecorder.bitmaprecorder.pipeline.RecordingPipeline;
import com.prirovik.videorecorder.bitmaprecorder.timeline.FrameTimeline;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.cache.BitmapCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CachedMockRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the effect preview plays a clip's frames in time, seeks while paused, and ends */
    @Test
    public void playsTheTimelineSeeksAndEnds() throws Exception {
        // Each file name carries the same start and length numbers that are passed to its
        // ExtractedFrame below, so red covers 0 to 500000 and blue covers 500000 to 1000000.
        File red = frame("0.500000.jpg", 0xFFFF0000);
        File blue = frame("500000.500000.jpg", 0xFF0000FF);
        FrameTimeline timeline = new FrameTimeline();
        timeline.setDuration(1000);
        timeline.setSource(new FrameSource(Arrays.asList(new ExtractedFrame(red.getPath(), 0, 500000),
                new ExtractedFrame(blue.getPath(), 500000, 500000)), new BitmapCache(1 << 20)));

        // The output bitmap is 32x24, the same size as the source frames, so the pixel at (16, 12)
        // sampled by the frame listener is the centre of the picture.
        CachedMockRecorder recorder = new CachedMockRecorder(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888), 30, 32 * 24 * 12);
        RecordingPipeline pipeline = new RecordingPipeline();
        pipeline.setRecorder(recorder);
        // Recorder and pipeline each hold the other, and the timeline is handed to the pipeline
        // once both links are made.
        recorder.setSink(pipeline);
        pipeline.setTimeline(timeline);

        // One-element arrays let the anonymous listeners store values that the test body reads
        // after the looper has run.
        final int[] shown = new int[1];
        final int[] progress = new int[1];
        final boolean[] finished = new boolean[1];
        recorder.setListener(new AbstractMockRecorder.FrameListener() {
            @Override
            public void onFrame(Bitmap frame) {
                shown[0] = frame.getPixel(16, 12);
            }
        });
        // This second setListener call takes a different listener type from the frame listener
        // above, so both listeners stay in force.
        recorder.setListener(new RecorderListener() {
            @Override
            public void onProgress(int time, int duration) {
                progress[0] = time;
            }

            @Override
            public void onFinished(boolean success) {
                finished[0] = success;
            }
        });
        // The red check comes straight after start with no looper time passed, so the first frame
        // must be delivered during start itself.
        recorder.start();
        assertRed(shown[0]);

        // idleFor advances the main looper clock by 700 ms and runs every task due in that span;
        // 700 is past the 500 mark where blue begins, and the progress check allows for slack
        // below 700.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(String.valueOf(progress[0]), progress[0] >= 600);
        assertBlue(shown[0]);

        recorder.pause();
        // The seek is made while paused and must return 198, which lies below 500, so the frame
        // shown again is the red one.
        assertEquals(198, recorder.seek(220));
        assertRed(shown[0]);
        recorder.resume();

        // From about 198 the clip needs roughly 802 more milliseconds to reach its 1000 ms length,
        // so 900 ms is enough for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(finished[0]);
        recorder.release();
    }

    /**
     * Writes a 32x24 bitmap filled with one colour as a quality-95 JPEG; because JPEG is lossy,
     * the colour checks below use thresholds rather than exact values.
     */
    private File frame(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static void assertRed(int c) {
        // Bits 16 to 23 hold the red channel and the low byte holds blue; the hex string shows the
        // actual pixel if the check fails.
        assertTrue(Integer.toHexString(c), ((c >> 16) & 0xff) > 200 && (c & 0xff) < 50);
    }

    private static void assertBlue(int c) {
        assertTrue(Integer.toHexString(c), (c & 0xff) > 200 && ((c >> 16) & 0xff) < 50);
    }
}
