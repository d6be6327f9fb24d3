/*
 * Builds a RecordingPipeline by hand, with a recorder that writes each frame into a 200x200
 * bitmap, and renders single moments to see what each layer leaves there. The first test layers a
 * white slideshow lasting 3000 ms, a red-bordered frame from 0 to 3000 ms and a photo sticker,
 * then samples an edge pixel and the centre at 500, 1500 and 2500 ms. The second test adds a
 * sticker whose asset path does not resolve over a blank slideshow, and checks that the centre
 * stays transparent. StickerManager is a shared singleton, so each test sets its size and the size
 * is reset after every test.
 */
package com.prirovik.slideshow.main.sticker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prirovik.device.Device;
import com.prirovik.videorecorder.bitmaprecorder.BitmapRecorder;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.pipeline.RecordingPipeline;
import com.prirovik.videorecorder.bitmaprecorder.render.layer.RenderLayer;
import com.quatatro.common.sticker.BitmapSticker;
import com.quatatro.common.sticker.PhotoSticker;
import com.quatatro.common.sticker.StickerManager;
import com.quatatro.common.sticker.StickerSelection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The export's frames, as VideoExportPresenter layers them: the slideshow, the frame overlay over the
 * whole video, and a sticker only from its start to its end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerExportTest {

    @After
    public void forget() {
        // Without this reset the 400x400 size set on the singleton would carry into later tests.
        StickerManager.getInstance().reset();
    }

    @Test
    public void frameAndStickerAreDrawnIntoTheExportedFrames() throws Exception {
        Device.install();
        File photo = Device.putPhoto("Camera", "blue.jpg", 0x2040E0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the preview's sticker canvas is twice the output size; the sticker sits in its centre
        StickerManager.getInstance().setWidth(400);
        StickerManager.getInstance().setHeight(400);
        StickerSelection selection = new StickerSelection();
        selection.setSticker(new PhotoSticker(activity, photo.getAbsolutePath()));
        // These two values are passed to addSticker as the sticker's bounds. With 1000 and 2000,
        // the frames at 500 and 2500 ms fall outside them and the frame at 1500 ms falls inside.
        selection.setLayer(1000);
        selection.setSlot(2000);

        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap border = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        red.setStyle(Paint.Style.STROKE);
        red.setStrokeWidth(20);
        // A stroke of width 20 is centred on the bitmap's edge, so about 10 px of red lie inside
        // it. The sample at x = 3 falls in the red, and the centre of this overlay stays
        // transparent.
        new Canvas(border).drawRect(0, 0, 200, 200, red);

        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        RecordingPipeline pipeline = new RecordingPipeline();
        // The recorder gets an output path, the bitmap each rendered frame lands in, and two
        // numbers; the assertions read only the bitmap, never the file.
        pipeline.setRecorder(new BitmapRecorder(new File(activity.getCacheDir(), "out.mp4").getPath(), out, 25, 1000000));
        // Each provider ignores the requested size and returns the same prepared 200x200 bitmap.
        StaticLayer slideshow = new StaticLayer((w, h) -> white);
        slideshow.setDuration(3000);
        pipeline.addLayer(slideshow);
        RenderLayer frame = new RenderLayer();
        frame.setFrame((w, h) -> border);
        pipeline.addRenderLayer(frame, 0, 3000);
        pipeline.addSticker(new StickerBitmapRenderer(selection), selection.getLayer(), selection.getSlot());

        // At 500 ms the sticker has not started yet, so the edge pixel is the frame's red and the
        // centre pixel is the slideshow's white.
        pipeline.render(500, 25);
        assertEquals(Color.RED, out.getPixel(3, 100));
        assertEquals(Color.WHITE, out.getPixel(100, 100));

        pipeline.render(1500, 25);
        assertEquals(Color.RED, out.getPixel(3, 100));
        // At 1500 ms the centre shows the sticker photo. Its colour 0x2040E0 is checked channel by
        // channel within 24, to allow for the photo's encoding and scaling.
        int centre = out.getPixel(100, 100);
        assertEquals(0x20, Color.red(centre), 24);
        assertEquals(0x40, Color.green(centre), 24);
        assertEquals(0xE0, Color.blue(centre), 24);

        // At 2500 ms the sticker's end has passed, so the white slideshow shows again at the
        // centre.
        pipeline.render(2500, 25);
        assertEquals(Color.WHITE, out.getPixel(100, 100));
    }

    /** a pack sticker whose picture is gone (a recent pick from an older version) leaves the frame as it is */
    @Test
    public void aStickerWithoutItsPictureDrawsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerManager.getInstance().setWidth(400);
        StickerManager.getInstance().setHeight(400);
        StickerSelection selection = new StickerSelection();
        // The asset path does not resolve to a picture, so the sticker has nothing to draw.
        selection.setSticker(new BitmapSticker(activity, "images/sticker/s1/gone.png"));
        selection.setLayer(0);
        selection.setSlot(3000);

        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        RecordingPipeline pipeline = new RecordingPipeline();
        pipeline.setRecorder(new BitmapRecorder(new File(activity.getCacheDir(), "out.mp4").getPath(), out, 25, 1000000));
        // This provider returns a fresh, all-transparent bitmap of the asked size, so any pixel
        // the sticker drew would change the centre.
        StaticLayer slideshow = new StaticLayer((w, h) -> Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        slideshow.setDuration(3000);
        pipeline.addLayer(slideshow);
        pipeline.addSticker(new StickerBitmapRenderer(selection), selection.getLayer(), selection.getSlot());

        // 1500 ms lies inside the sticker's 0 to 3000 range, so a transparent centre can only come
        // from the absent picture; render must also not throw.
        pipeline.render(1500, 25);
        assertEquals(Color.TRANSPARENT, out.getPixel(100, 100));
    }
}
