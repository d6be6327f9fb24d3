/*
 * Records through BitmapRecorder and LayeredRecorder end to end. Two solid-colour photos become
 * static layers, the recorder encodes them to an mp4, and the file is checked with MediaApi and
 * then decoded back frame by frame with FrameExtractor. The recorder and the layer stack point at
 * each other, with the recorder as the layers' target and the layers as the recorder's sink. Both
 * links are set before start.
 */
package com.prirovik.videorecorder.bitmaprecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.source.StringBitmapSource;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.zentertain.video.medialib.FrameExtractor;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BitmapRecorderTest {

    /** two photos of half a second each become a one-second H.264 mp4 that shows them in turn */
    @Test
    public void recordsTheFramesIntoAnH264Mp4() throws Exception {
        Device.install();
        // Device.putPhoto writes a photo filled with the given RGB colour and returns its file;
        // the output is written to the same folder.
        File red = Device.putPhoto("test", "red.jpg", 0xFF0000);
        File blue = Device.putPhoto("test", "blue.jpg", 0x0000FF);
        File out = new File(red.getParentFile(), "out.mp4");

        // an odd height: the video gets the even size below it
        BitmapRecorder recorder = new BitmapRecorder(out.getPath(), Bitmap.createBitmap(96, 65, Bitmap.Config.ARGB_8888),
                30, 96 * 96 * 12);
        LayeredRecorder layers = new LayeredRecorder();
        layers.setRecorder(recorder);
        recorder.setSink(layers);
        for (File photo : new File[]{red, blue}) {
            StaticLayer layer = new StaticLayer(new StringBitmapSource(photo.getPath()));
            // Two layers of 500 ms each add up to the 1 s video duration asserted below.
            layer.setDuration(500);
            layers.addLayer(layer);
        }
        final Boolean[] result = new Boolean[1];
        recorder.setListener(new RecorderListener() {
            @Override
            public void onProgress(int time, int duration) {
            }

            @Override
            public void onFinished(boolean success) {
                result[0] = success;
            }
        });
        recorder.start();
        // Waits up to 600 polls of 50 ms, about 30 s, idling the main looper so any callback
        // posted to it can run.
        for (int i = 0; i < 600 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, result[0]);

        MediaInfo info = new MediaApi().getMediaInfo(out.getPath());
        assertNotNull(info);
        assertTrue(info.hasVideo());
        assertEquals("h264", info.getVideoCodec());
        assertEquals(96, info.getWidth());
        assertEquals(64, info.getHeight());
        assertEquals(1.0, info.getVideoDuration(), 0.1);

        final List<Integer> colours = new ArrayList<>();
        new FrameExtractor(out.getPath()).setCallback(new FrameExtractor.OnFrameExtractingCallback() {
            @Override
            public void onFrameExtracting(long index, Bitmap frame, long time, long duration, int rotation, long pts) {
                // Samples the centre pixel of each decoded frame, which is (48, 32) in the 96 by
                // 64 output.
                colours.add(frame.getPixel(48, 32));
            }

            @Override
            public void onFrameExtractingError(Exception exception) {
                throw new AssertionError(exception);
            }

            @Override
            public void onFrameExtractingCompleted() {
            }
        }).extract(-1, -1, 0);
        // The third frame from each end is checked, not the very first and last, which keeps clear
        // of the frames at the edges.
        int first = colours.get(2), last = colours.get(colours.size() - 3);
        // Red means the red byte is above 180 and the blue byte below 80, and blue the reverse.
        // The wide margins allow for the colour shifts of lossy H.264 and JPEG.
        assertTrue(Integer.toHexString(first), ((first >> 16) & 0xff) > 180 && (first & 0xff) < 80);
        assertTrue(Integer.toHexString(last), (last & 0xff) > 180 && ((last >> 16) & 0xff) < 80);
    }
}
