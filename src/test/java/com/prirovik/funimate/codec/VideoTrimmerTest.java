/*
 * Cuts 1 s to 3 s of a generated 4 s clip at 2x speed with audio removed. It then decodes the
 * result with FFmpegFrameGrabber to check the length, the missing audio stream, the frame count,
 * the colour at the middle pixel, and the progress reports.
 */
package com.prirovik.funimate.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirovik.funimate.TestClips;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 2 s of source (1 s red/green boundary .. 3 s) at 2x become 1 s: green then blue. */
    @Test
    public void retimesTheRangeBySpeed() throws Exception {
        // The source has audio, so an empty audio stream in the output can only come from
        // withAudio(false).
        File in = TestClips.make(tmp.newFile("in.mp4"), 4, 64, 48, true);
        File out = new File(tmp.getRoot(), "out/trim.mp4");
        List<Float> progress = new ArrayList<>();

        VideoTrimmer.with(RuntimeEnvironment.getApplication()).input(in.getPath()).output(out.getPath())
                .startTime(1000).endTime(3000).speed(2f).withAudio(false).progress(progress::add).trim();

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
            grabber.start();
            assertEquals(0, grabber.getAudioChannels());
            // The length comes in microseconds. 2 s of source at 2x gives 1.0 s, allowed within
            // 0.1 s.
            assertEquals(1.0, grabber.getLengthInTime() / 1e6, 0.1);
            List<Integer> greens = new ArrayList<>();
            Frame frame;
            while ((frame = grabber.grabImage()) != null) {
                // BGR of the middle pixel
                ByteBuffer b = (ByteBuffer) frame.image[0];
                // Row 24, column 32 of a 64 × 48 frame, at 3 bytes per pixel.
                int p = 24 * frame.imageStride + 32 * 3;
                // In BGR, byte p + 1 is green and byte p is blue. Green means high green and low
                // blue.
                greens.add((b.get(p + 1) & 0xFF) > 128 && (b.get(p) & 0xFF) < 128 ? 1 : 0);
            }
            // 1 s at 30 fps, so 30 frames, give or take 2.
            assertEquals(30, greens.size(), 2);
            // the first half (source 1-2 s) is green, the second (2-3 s) blue
            assertEquals(1, (int) greens.get(5));
            // Frame 25 is about 0.83 s into the output, which is source 1 + 0.83 × 2 ≈ 2.67 s, so
            // blue. Frame 5 above maps to about 1.33 s, so green.
            assertEquals(0, (int) greens.get(25));
        }
        // The last report must be exactly 1, and there must be more than 10 reports in all.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(progress.size() > 10);
    }
}
