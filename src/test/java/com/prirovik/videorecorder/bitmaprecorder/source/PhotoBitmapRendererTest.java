/*
 * Renders a red gallery photo, given a quarter turn, centre-inside scaling and a blue background,
 * into a 480x270 frame through PhotoBitmapRenderer.loadBitmap, then probes single pixels against
 * the fitted rectangle.
 */
package com.prirovik.videorecorder.bitmaprecorder.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prirovik.device.Device;
import com.prirovik.zenutilis.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A photo fitted into a wide canvas after a quarter turn is drawn whole, standing, in the middle of
 * its background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBitmapRendererTest {

    @Test
    public void turnedPhotoFitsInTheMiddle() throws Exception {
        Device.install();
        // 640x480, turned: 480x640 standing, fitted into 480x270 it is 203x270 from x 138 to 341
        Photo photo = new Photo(Device.putPhoto("Camera", "red.jpg", 0xFF0000).getAbsolutePath());
        photo.setRotation(90);
        photo.setScaleType(Photo.ScaleType.CENTER_INSIDE);
        photo.setBgColor(Color.BLUE);

        // The result is expected at the requested 480x270 size, not at the photo's own size, with
        // the photo placed inside it.
        Bitmap frame = new PhotoBitmapRenderer(photo).loadBitmap(photo.getPath(), 480, 270);

        assertEquals(480, frame.getWidth());
        assertEquals(270, frame.getHeight());
        // y 4 and y 265 are within five pixels of the top and bottom, which shows the standing
        // photo spans the whole height.
        assertTrue("top middle", red(frame.getPixel(240, 4)));
        assertTrue("bottom middle", red(frame.getPixel(240, 265)));
        // x 128 is ten pixels left of the photo's left edge at 138, and x 352 is eleven pixels
        // right of its right edge at 341; both must show the blue background.
        assertTrue("left of the photo", !red(frame.getPixel(128, 135)) && Color.blue(frame.getPixel(128, 135)) > 0xE0);
        assertTrue("right of the photo", !red(frame.getPixel(352, 135)) && Color.blue(frame.getPixel(352, 135)) > 0xE0);
        // x 148 and x 331 are ten pixels inside each edge, which leaves room for scaling and edge
        // blending.
        assertTrue("inside, left", red(frame.getPixel(148, 135)));
        assertTrue("inside, right", red(frame.getPixel(331, 135)));
    }

    private static boolean red(int pixel) {
        // The loose thresholds absorb the colour loss from JPEG storage and scaling.
        return Color.red(pixel) > 0xE0 && Color.blue(pixel) < 0x20;
    }
}
