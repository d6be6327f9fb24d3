/*
 * Drives EffectActivity from an EffectState filled by hand before the activity is built, since the
 * activity reads that shared singleton. The first test holds the X-Ray icon while the
 * EffectRecorder plays on the main looper's clock, then checks the recorded range. It then saves,
 * waits for PreviewManager to finish, and checks the exported frames one by one. The second test
 * checks that the photo strip's sampling reaches the last frame. NATIVE graphics is used so JPEG
 * encoding and pixel reads are real.
 */
package com.prirovik.funimate.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.funimate.effect.adapter.PhotoAdapter;
import com.prirovik.funimate.effect.control.EffectRecorder;
import com.prirovik.funimate.effect.util.EffectState;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.PreviewManager;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.XRayEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Over 2 s of green frames, X-Ray held from 0.5 s to 1 s is kept as a bar; saving records an
     * mp4 where only that part is turned (green becomes light grey).
     */
    @Test
    public void aHeldEffectIsAppliedOnlyToItsPartOfTheSavedVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<ExtractedFrame> frames = new ArrayList<>();
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Opaque green with a green channel of 192. That is high enough to stay above the
        // plain-frame limit of 150 after JPEG and H.264 coding.
        new Canvas(green).drawColor(0xFF00C000);
        for (int i = 0; i < 60; i++) {
            // Frame i is named after its start, i × 33333 (frame 3 gives "99999.33333.jpg"). 60
            // frames of 33333 make 1_999_980, which matches the 2_000_000 duration set below.
            File f = tmp.newFile(i * 33333 + ".33333.jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                green.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            frames.add(new ExtractedFrame(f.getPath(), i * 33333L, 33333));
        }
        EffectState state = EffectState.getInstance();
        // These two fields carry the frame width and height, 64 × 48, just as TrimActivityTest
        // reads them.
        state.setStart(64);
        state.setEnd(48);
        state.setDuration(2_000_000);
        state.setFrames(frames);
        // Null path: the export is made with no audio file.
        state.setPath(null);

        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class).setup();
        EffectActivity activity = controller.get();
        // The recorder is private, so it is read by reflection. The test needs its playback
        // position and the effects it has recorded.
        EffectRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        RecyclerView list = activity.findViewById(R.id.effect_list);
        // The list is measured and laid out by hand so that it creates its item views. Without
        // this, getChildAt(0) would have nothing to return. The first item is the one asserted
        // below to be X-Ray.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        View xray = list.getChildAt(0).findViewById(R.id.icon);

        // Presses at 500 ms or later and lets 300 ms of real time pass while held. It then plays
        // to 1000 ms and releases, so one bar should cover about 500 to 1000 ms.
        playUntil(recorder, 500);
        touch(xray, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        playUntil(recorder, 1000);
        touch(xray, MotionEvent.ACTION_UP);

        List<FrameEffect> effects = recorder.getFrameEffects();
        assertEquals(1, effects.size());
        FrameEffect effect = effects.get(0);
        assertTrue(effect instanceof XRayEffect);
        String range = effect.getStart() + "-" + effect.getEnd();
        // The bounds allow for the 16 ms playback steps and for event handling to land a little
        // after the target positions.
        assertTrue(range, effect.getStart() >= 500 && effect.getStart() < 700);
        assertTrue(range, effect.getEnd() >= 1000 && effect.getEnd() < 1200);

        // Saving should open PreviewProActivity with FROM set to FROM_EFFECT_VIDEO.
        activity.findViewById(R.id.effect_save).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewProActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FROM_EFFECT_VIDEO", next.getStringExtra("FROM"));

        MyVideo[] saved = new MyVideo[1];
        // onCancel stores an empty MyVideo so the wait ends at once. The next assert then reports
        // "export cancelled" when the path is missing.
        PreviewManager.getInstance().setListener(new PreviewProActivity.PreviewListener() {
            @Override public void onStart() { }
            @Override public void onProgress(int progress) { }
            @Override public void onComplete(MyVideo myVideo) { saved[0] = myVideo; }
            @Override public void onCancel() { saved[0] = new MyVideo(); }
        });
        // Waits up to 600 × 50 ms, about 30 s. Each round sleeps so background encoding can run,
        // and also moves the main looper's clock by the same amount.
        for (int i = 0; i < 600 && saved[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(saved[0]);
        assertNotNull("export cancelled", saved[0].getVideoFilePath());

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(saved[0].getVideoFilePath())) {
            grabber.start();
            // The export should keep the 2 s length, within 0.2 s.
            assertEquals(2.0, grabber.getLengthInTime() / 1e6, 0.2);
            Frame frame;
            while ((frame = grabber.grabImage()) != null) {
                long ms = grabber.getTimestamp() / 1000;
                ByteBuffer b = (ByteBuffer) frame.image[0];
                int p = 24 * frame.imageStride + 32 * 3;
                int blue = b.get(p) & 0xFF, greenValue = b.get(p + 1) & 0xFF, red = b.get(p + 2) & 0xFF;
                // Grey means red and blue are each within 40 of green.
                boolean grey = Math.abs(red - greenValue) < 40 && Math.abs(blue - greenValue) < 40;
                // Frames within 50 ms of either end of the effect are not checked. With a range of
                // 520 to 1030, frames from 571 to 979 must be grey, and frames before 470 or after
                // 1080 must be plain green.
                if (ms > effect.getStart() + 50 && ms < effect.getEnd() - 50) {
                    assertTrue("x-ray at " + ms, grey);
                } else if (ms < effect.getStart() - 50 || ms > effect.getEnd() + 50) {
                    assertTrue("plain at " + ms, !grey && greenValue > 150);
                }
            }
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theFrameStripReachesTheEndOfTheClip() throws Exception {
        // 40 empty files, about 1.33 s at 33333 each. Only their paths matter to the strip.
        List<ExtractedFrame> frames = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            frames.add(new ExtractedFrame(tmp.newFile(i + ".jpg").getPath(), i * 33333L, 33333));
        }
        EffectState state = EffectState.getInstance();
        state.setStart(64);
        state.setEnd(48);
        state.setDuration(1_333_000);
        state.setFrames(frames);
        state.setPath(null);

        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class).setup();
        RecyclerView strip = controller.get().findViewById(R.id.photo_list);
        PhotoAdapter adapter = (PhotoAdapter) strip.getAdapter();
        // 15 items, with item 14 pointing at frame 39: the sampled strip ends on the clip's final
        // frame.
        assertEquals(15, adapter.getItemCount());
        assertEquals(frames.get(39).getPath(), adapter.getPhoto(14).getPath());
        controller.pause().stop().destroy();
    }

    /**
     * Moves the main looper's clock in 16 ms steps until the recorder reaches position. It stops
     * after 200 steps (3.2 s) without failing, and the later range asserts catch a stall.
     */
    private static void playUntil(EffectRecorder recorder, int position) {
        for (int i = 0; i < 200 && recorder.getPosition() < position; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * A single event at (10, 10) in the view's own coordinates, sent straight to the view. Idling
     * afterwards runs whatever the touch posted.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
