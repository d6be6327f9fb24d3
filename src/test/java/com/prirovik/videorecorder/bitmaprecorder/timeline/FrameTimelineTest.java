/*
 * Builds a FrameTimeline from a single JPEG frame, red above and blue below, that spans the whole
 * 1000 ms timeline, so every render time reads the same picture. An XRayEffect covers 0 to 300 and
 * a TwoMirrorEffect covers 600 to 900, leaving 300 to 600 untouched. The test renders into one
 * reused 64x48 bitmap at 100, 400, 700 and 1000 and probes pixels in each band. render returns
 * false while inside the timeline and true at its 1000 end.
 */
package com.prirovik.videorecorder.bitmaprecorder.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.TwoMirrorEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.XRayEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;
import com.prirovik.zenutilis.cache.BitmapCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameTimelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** X-ray over the first part turns the frame to a grey negative, two mirror over the second reflects it */
    @Test
    public void eachEffectChangesTheFramesOfItsOwnPart() throws Exception {
        // a clip of one frame: red above, blue below
        int[] pixels = new int[64 * 48];
        for (int i = 0; i < pixels.length; i++) {
            // The first 64 * 24 pixels are the top 24 rows, so the upper half is red and the lower
            // half blue.
            pixels[i] = i < 64 * 24 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.setPixels(pixels, 0, 64, 0, 0, 64, 48);
        File file = tmp.newFile("0.1000000.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        FrameTimeline timeline = new FrameTimeline();
        timeline.setDuration(1000);
        // The one ExtractedFrame runs from 0 to 1000000, which covers the timeline's whole
        // duration of 1000.
        timeline.setSource(new FrameSource(Arrays.asList(new ExtractedFrame(file.getPath(), 0, 1000000)),
                new BitmapCache(1 << 20)));
        FrameEffect xray = new XRayEffect();
        xray.setStart(0);
        xray.setEnd(300);
        timeline.addEffect(xray);
        FrameEffect mirror = new TwoMirrorEffect();
        mirror.setStart(600);
        mirror.setEnd(900);
        timeline.addEffect(mirror);

        // The same output bitmap is handed to every render call, so each check reads only what the
        // latest render drew.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        assertFalse(timeline.render(frame, 100));
        // (10, 5) lies in the red upper half.
        int c = frame.getPixel(10, 5);
        // red (luminance about 76) becomes light grey
        assertEquals((c >> 16) & 0xff, c & 0xff, 8);
        // The red and blue bytes agree to within 8, which makes the pixel grey, and a blue byte
        // above 160 makes it light.
        assertTrue(Integer.toHexString(c), (c & 0xff) > 160);

        // 400 falls in the gap between the two effects, so the lower-half pixel keeps its original
        // blue.
        assertFalse(timeline.render(frame, 400));
        assertTrue(Integer.toHexString(frame.getPixel(10, 45)), (frame.getPixel(10, 45) & 0xff) > 200);

        // the middle band above, its reflection below: red at the bottom edge too
        assertFalse(timeline.render(frame, 700));
        // Rows 1 and 46 mirror each other across the middle of the 48-row frame, since 1 + 46 =
        // 47.
        int top = frame.getPixel(10, 1), bottom = frame.getPixel(10, 46);
        assertTrue(Integer.toHexString(top), ((top >> 16) & 0xff) > 200);
        assertTrue(Integer.toHexString(bottom), ((bottom >> 16) & 0xff) > 200 && (bottom & 0xff) < 60);

        // At 1000, the timeline's duration, render returns true to mark the end.
        assertTrue(timeline.render(frame, 1000));
    }
}
