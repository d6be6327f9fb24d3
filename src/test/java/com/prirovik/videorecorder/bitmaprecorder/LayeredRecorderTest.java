/*
 * Plays a layer timeline through MockRecorder and samples the recorder's source bitmap as the main
 * looper clock is moved forward. The timeline is a 500 ms static layer of photo 1, then a sequence
 * holding two 1000 ms translate layers that run in parallel. Durations add along LayeredRecorder's
 * list, but parallel layers share one span, so the total is 500 + 1000 = 1500 ms. Pixels near the
 * left and right edges show which photo covers each side at a given moment.
 */
package com.prirovik.videorecorder.bitmaprecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.ParallelLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.source.StringBitmapSource;
import com.prirovik.videorecorder.gl.RecorderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayeredRecorderTest {

    /** the preview plays photo 1, pushes it out with photo 2, and ends, on the main looper clock */
    @Test
    public void playsTwoPhotosWithAPushTransition() throws Exception {
        Device.install();
        File red = Device.putPhoto("test", "red.jpg", 0xFF0000);
        File blue = Device.putPhoto("test", "blue.jpg", 0x0000FF);
        BitmapFrame from = new StringBitmapSource(red.getPath());
        BitmapFrame to = new StringBitmapSource(blue.getPath());

        MockRecorder recorder = new MockRecorder(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 30, 64 * 48 * 12);
        LayeredRecorder layers = new LayeredRecorder();
        layers.setRecorder(recorder);
        recorder.setSink(layers);
        StaticLayer intro = new StaticLayer(from);
        intro.setDuration(500);
        layers.addLayer(intro);
        // push: photo 2 comes in from the right while photo 1 leaves to the left
        SequenceLayer push = new SequenceLayer();
        ParallelLayer both = new ParallelLayer();
        TranslateLayer in = new TranslateLayer(to);
        // Offsets are in frame widths, from (x, y) to (x, y): photo 2 moves from one width to the
        // right to rest.
        in.setTranslation(1, 0, 0, 0);
        in.setDuration(1000);
        TranslateLayer out = new TranslateLayer(from);
        // Photo 1 moves from rest to one width to the left.
        out.setTranslation(0, 0, -1, 0);
        out.setDuration(1000);
        both.addLayer(in);
        both.addLayer(out);
        push.addLayer(both);
        layers.addLayer(push);
        assertEquals(1500, layers.getDuration());

        final boolean[] done = new boolean[1];
        recorder.setListener(new RecorderListener() {
            @Override
            public void onProgress(int time, int duration) {
            }

            @Override
            public void onComplete(boolean success) {
                done[0] = success;
            }
        });
        recorder.start();
        // The layers draw into this one bitmap, so the same reference is read again after each
        // clock step.
        Bitmap frame = recorder.getSource();
        // At the start photo 1 fills the frame at both x = 5 and x = 60 of the 64 px width.
        assertRed(frame.getPixel(5, 24));
        assertRed(frame.getPixel(60, 24));

        // 1000 ms is 500 ms into the 1000 ms push, so each photo covers half the width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // half way through the push: photo 1 on the left, photo 2 on the right
        assertRed(frame.getPixel(5, 24));
        assertBlue(frame.getPixel(60, 24));

        // At 1480 ms photo 2 already covers the left side, but the 1500 ms timeline has not ended,
        // so onComplete has not fired yet; the next 100 ms passes the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(480));
        assertBlue(frame.getPixel(5, 24));
        assertFalse(done[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(done[0]);
    }

    /**
     * Red means the red byte is over 200 and the blue byte under 50; the margins allow for JPEG
     * shifting the pure colours.
     */
    private static void assertRed(int c) {
        assertTrue(Integer.toHexString(c), ((c >> 16) & 0xff) > 200 && (c & 0xff) < 50);
    }

    private static void assertBlue(int c) {
        assertTrue(Integer.toHexString(c), (c & 0xff) > 200 && ((c >> 16) & 0xff) < 50);
    }
}
