/*
 * Blurs a source bitmap onto a destination canvas with RenderScript's intrinsic blur, and can
 * reblur at most once per frame interval, reusing the last result in between. Subclasses choose
 * the size of the working bitmap through createTargetBitmap and how the input is drawn into it
 * through drawFiltered. The blur runs on that working bitmap, and the result is stretched over the
 * whole destination. All RenderScript objects and bitmaps are built on the first draw and kept
 * until release, so their sizes follow that first call's arguments.
 */
package com.prirovik.videorecorder.bitmaprecorder.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BlurEffect {

    int frameRate;
    float radius;
    RectF destRect;
    RectF srcRect;
    Rect rect;
    Paint paint;
    RenderScript renderScript;
    ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    Allocation outputAllocation;
    Canvas canvas;
    boolean throttled;
    Bitmap scratchBitmap;
    Bitmap blurredBitmap;
    /**
     * -1 means nothing has been blurred yet, which makes the first draw blur whatever the
     * throttling setting.
     */
    int lastFrameTime = -1;
    Context context;

    public BlurEffect(Context context, float radius, int frameRate, boolean throttled) {
        this.context = context;
        this.radius = radius;
        destRect = new RectF();
        this.frameRate = frameRate;
        this.throttled = throttled;
        srcRect = new RectF();
        canvas = new Canvas();
        paint = new Paint();
        rect = new Rect();
    }

    public void draw(Canvas destCanvas, int destWidth, int destHeight, Bitmap image, int
            timestamp, int extraPadding) {
        blurInto(destCanvas, destWidth, destHeight, image, timestamp, extraPadding);
    }

    private void blurInto(Canvas destCanvas, int destWidth, int destHeight, Bitmap inputBitmap_,
                          int timestamp, int extraPadding) {

        int bitmapWidth = inputBitmap_.getWidth();
        int bitmapHeight = inputBitmap_.getHeight();

        // Setup happens lazily and depends on renderScript alone: the working bitmap, result
        // bitmap, output allocation and destRect are sized from this call only. Later calls with
        // other sizes keep using these until release clears renderScript.
        if (renderScript == null) {
            scratchBitmap = createTargetBitmap(destWidth, destHeight, bitmapWidth, bitmapHeight);

            blurredBitmap = Bitmap.createBitmap(scratchBitmap.getWidth(),
                    scratchBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderScript = RenderScript.create(context.getApplicationContext());
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4
                    (renderScript));
            blurScript.setRadius(radius);
            outputAllocation = Allocation.createFromBitmap(renderScript,
                    blurredBitmap);
            destRect.set(0f, 0f, destWidth, destHeight);
        }

        // With frameRate 30 the delay is 33, so when throttled a new blur runs only once the
        // timestamp differs from the last blurred one by more than 33. A frameRate of 0 throws
        // ArithmeticException here.
        int delay = 1000 / frameRate;

        // Math.abs means a timestamp that jumps backward by more than the delay also triggers a
        // reblur; otherwise the previous blurredBitmap is drawn again.
        if (!throttled || lastFrameTime == -1 || Math.abs(timestamp - lastFrameTime) > delay) {

            srcRect.set(0f, 0f, scratchBitmap.getWidth(), scratchBitmap.getHeight());
            canvas.setBitmap(scratchBitmap);
            // srcRect spans the whole working bitmap, so drawFiltered fills its full bounds with
            // the input. The canvas is detached right after so it keeps no reference to
            // scratchBitmap.
            drawFiltered(inputBitmap_, canvas, paint, srcRect, rect);
            canvas.setBitmap(null);

            // Created once from scratchBitmap and refilled with copyFrom on each later blur;
            // release nulls it so it is rebuilt against the new RenderScript.
            if (inputAllocation == null) {
                inputAllocation = Allocation.createFromBitmap(renderScript, scratchBitmap,
                        Allocation
                        .MipmapControl
                        .MIPMAP_NONE,
                        1);
            } else {
                inputAllocation.copyFrom(scratchBitmap);
            }

            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            // The blur writes into outputAllocation, which is copied back into blurredBitmap so it
            // can be drawn with the ordinary Canvas API.
            outputAllocation.copyTo(blurredBitmap);

            lastFrameTime = timestamp;
        }
        // Runs on every call, even when throttling skipped the blur, stretching the result from
        // its own size to the full destination size.
        destCanvas.drawBitmap(blurredBitmap, null, destRect, paint);
    }

    /**
     * After this, the next draw recreates RenderScript, both bitmaps and both allocations.
     */
    public void release() {
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
            inputAllocation = null;
        }
    }

    /**
     * Returns the bitmap the blur works on; its size also fixes the size of the result bitmap.
     * Called once per setup.
     */
    protected abstract Bitmap createTargetBitmap(int width, int height, int bitmapWidth, int
            bitmapHeight);

    protected abstract void drawFiltered(Bitmap inputBitmap, Canvas canvas, Paint paint, RectF
            rect, Rect inputRect);
}
