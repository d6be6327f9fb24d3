/*
 * Blurs a bitmap with RenderScript's built-in Gaussian blur and returns a new ARGB_8888 bitmap of
 * the same size, leaving the input untouched. Each call creates and destroys its own RenderScript
 * context.
 */
package com.prirovik.funimate.trim.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BlurUtils {

    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outBitmap);

        ScriptIntrinsicBlur script = null;
        // Load up an instance of the specific script that we want to use.
        script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values throw.
        script.setRadius(radius);
        script.forEach(output);

        output.copyTo(outBitmap);

        rs.destroy();
        return outBitmap;
    }
}
