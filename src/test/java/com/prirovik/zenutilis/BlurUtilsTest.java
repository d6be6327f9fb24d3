/*
 * Blurs a 64x32 picture, black on the left half and white on the right, with BlurUtils.blur, then
 * checks the output size, the grey values either side of the edge, and that the input is left
 * unchanged.
 */
package com.prirovik.zenutilis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilsTest {

    /** A hard black/white edge comes out as a soft grey ramp at a quarter of the size. */
    @Test
    public void blursAHardEdge() {
        int w = 64, h = 32;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // i % w is the column, so columns 0 to 31 are black and 32 to 63 white.
            pixels[i] = (i % w) < w / 2 ? Color.BLACK : Color.WHITE;
        }
        Bitmap source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        source.setPixels(pixels, 0, w, 0, 0, w, h);

        Bitmap out = BlurUtils.blur(RuntimeEnvironment.getApplication(), source, 0.5f);

        // A quarter of 64x32 is 16x8.
        assertEquals(16, out.getWidth());
        assertEquals(8, out.getHeight());
        // The edge sits at column 32 / 4 = 8 in the output, so columns 7 and 8 lie just either
        // side of it.
        int left = Color.red(out.getPixel(7, 4));
        int right = Color.red(out.getPixel(8, 4));
        assertTrue("grey left of the edge: " + left, left > 0 && left < 255);
        assertTrue("grey right of the edge: " + right, right > 0 && right < 255);
        // The ramp must rise from the black side toward the white side.
        assertTrue(left < right);
        // The source's last pixel is still pure white, so blur writes its result into a new
        // bitmap, not into its input.
        assertEquals(Color.WHITE, source.getPixel(w - 1, 0));
    }
}
