/*
 * Tests how FrameProcessor turns a trimmed part of a clip into timed JPEG frame files. The run
 * helper sets a listener that fills a four-slot array, calls prepare with one segment and an
 * output folder, and polls until the last slot holds the frame list or an error. One test checks
 * the frames' size, duration, count, timestamps and colours. The other reuses a single processor
 * for two runs.
 */
package com.prirovik.videorecorder.bitmaprecorder.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.prirovik.funimate.TestClips;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** one second from 0.5 s of a red-then-green clip becomes about 30 JPEG frames timed from 0 */
    @Test
    public void extractsTheTrimmedPartAsTimedPictures() throws Exception {
        File clip = TestClips.make(new File(tmp.getRoot(), "clip.mp4"), 2, 64, 48, false);
        File dir = tmp.newFolder("frames");
        FrameProcessor processor = new FrameProcessor();
        // VideoSegment takes the path, a start and a length in seconds, so 0.5 and 1.0 keep 0.5 s
        // to 1.5 s of the clip.
        Object[] result = run(processor, new FrameProcessor.VideoSegment(clip.getPath(), 0.5, 1.0), dir);

        // Checked first so that a reported error shows its text in the failure message instead of
        // causing a cast failure further down.
        assertTrue(String.valueOf(result[3]), result[3] instanceof List);
        // Passing 640 to prepare gives a 640 by 480 output, ten times the 64 by 48 clip with its
        // aspect ratio kept.
        assertEquals(640, result[0]);
        assertEquals(480, result[1]);
        // The duration is in microseconds: 1,000,000 is the 1 s part.
        assertEquals(1000000L, result[2]);
        @SuppressWarnings("unchecked")
        List<ExtractedFrame> frames = (List<ExtractedFrame>) result[3];
        // About 30 frames for the 1 s part, with one frame either way allowed.
        assertEquals(30, frames.size(), 1);
        // Timestamps count from the start of the part, not from the 0.5 s offset in the clip.
        assertEquals(0, frames.get(0).getTimestamp());

        // 0.5 s in the clip is red, 1.2 s (0.7 s into the part) green
        assertColour(frames.get(0), 0xFF0000);
        // 21 frames at 1/30 s each is 0.7 s into the part.
        assertColour(frames.get(21), 0x00FF00);
    }

    /** a processor prepared again after a finished run reports that run too */
    @Test
    public void aSecondPrepareCompletes() throws Exception {
        File clip = TestClips.make(new File(tmp.getRoot(), "clip.mp4"), 1, 64, 48, false);
        FrameProcessor processor = new FrameProcessor();
        FrameProcessor.VideoSegment segment = new FrameProcessor.VideoSegment(clip.getPath(), 0, 0.2);
        run(processor, segment, tmp.newFolder("first"));

        // The second run's listener replaces the first one; a result in the last slot shows the
        // processor finished again instead of stalling after the first run.
        Object[] result = run(processor, segment, tmp.newFolder("second"));
        assertTrue(String.valueOf(result[3]), result[3] instanceof List);
    }

    /** prepares one segment and waits for the listener: width, height, duration and frames, or the error */
    private static Object[] run(FrameProcessor processor, FrameProcessor.VideoSegment segment, File dir)
            throws InterruptedException {
        // The slots hold width, height, duration, then the frame list or the exception; the loop
        // waits only on the last slot, which onComplete writes last.
        final Object[] result = new Object[4];
        processor.setListener(new FrameProcessor.ProcessListener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onComplete(int width, int height, long duration, List<ExtractedFrame> frames) {
                result[0] = width;
                result[1] = height;
                result[2] = duration;
                result[3] = frames;
            }

            @Override
            public void onError(Exception exception) {
                result[3] = exception;
            }
        });
        processor.prepare(Collections.singletonList(segment), dir.getPath(), 640, 2, 0, 1);
        // Up to 400 polls of 25 ms, about 10 s; if time runs out the last slot stays null and the
        // callers' instanceof check fails.
        for (int i = 0; i < 400 && result[3] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private static void assertColour(ExtractedFrame frame, int rgb) {
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        assertNotNull(frame.getPath(), bitmap);
        // (320, 240) is the centre of the 640 by 480 frame.
        int c = bitmap.getPixel(320, 240);
        // Compares the blue, green and red bytes in turn (shifts 0, 8 and 16), each within 40 of
        // the expected value, which leaves room for the video and JPEG compression.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(c), (rgb >> shift) & 0xff, (c >> shift) & 0xff, 40);
        }
    }
}
