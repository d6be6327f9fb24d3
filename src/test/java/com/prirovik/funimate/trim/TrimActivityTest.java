/*
 * Opens TrimActivity on generated clips, with FfmpegRetrieverShadow supplying metadata and frames.
 * Each test drives the speed buttons, rotation and trim range, either through the range listener
 * or by dispatching finger drags. Pressing next must open EffectActivity, and the test then checks
 * what was left in EffectState: frame count, duration, frame size, pixel colours and the music
 * file. waitFor alternates main-looper idling with real sleeps, so work on other threads gets time
 * and its posted results run.
 */
package com.prirovik.funimate.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.FfmpegRetrieverShadow;
import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.funimate.TrimManager;
import com.prirovik.funimate.effect.EffectActivity;
import com.prirovik.funimate.effect.util.EffectState;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.widgets.MusicTrimView;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FfmpegRetrieverShadow.class)
public class TrimActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 4 s clip (a second each of red, green, blue, yellow): its thumbnail strip fills; 1-3 s is
     * picked, at 2x, turned once; "next" gives 1 s of frames, turned, green then blue, and opens
     * the effect screen.
     */
    @Test
    public void trimsARangeAtTwiceTheSpeedIntoTurnedFrames() throws Exception {
        // Made with audio, because this test checks the music file cut from the clip's sound.
        ActivityController<TrimActivity> controller = open(TestClips.make(tmp.newFile("clip.mp4"), 4, 64, 48, true));
        TrimActivity activity = controller.get();

        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // Waits until the thumbnail strip has items before touching the controls.
        waitFor(() -> strip.getAdapter().getItemCount() > 0);

        ((RadioGroup) activity.findViewById(R.id.speed_layout)).check(R.id.speed_faster);
        // One press of rotate gives a single quarter turn.
        activity.findViewById(R.id.rotate_iv).performClick();
        MusicTrimView trim = activity.findViewById(R.id.trim_view);
        // The range listener is private, so it is read by reflection and called directly. 0.25 to
        // 0.75 of a 4 s clip selects 1 s to 3 s, which at 2x gives 1 s of output.
        MusicTrimView.OnRangeChangedListener range = ReflectionHelpers.getField(trim, "changedListener");
        range.onRangeChanged(0.25f, 0.75f);
        activity.findViewById(R.id.next).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(EffectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        EffectState state = EffectState.getInstance();
        List<ExtractedFrame> frames = state.getFrames();
        // 1 s at 30 fps, so 30 frames, give or take 2.
        assertEquals(30, frames.size(), 2);
        assertEquals(1_000_000, state.getDuration(), 50_000);
        // turned a quarter: 4:3 becomes 3:4
        int width = state.getStart();
        int height = state.getEnd();
        // The start and end fields hold width and height. A quarter turn makes 64 × 48 into 48 ×
        // 64, and 48 × 4 = 64 × 3 = 192.
        assertEquals(width * 4, height * 3);
        File first = new File(frames.get(0).getPath());
        // Frames are written under the app's files dir, in frames.
        assertTrue(first.getPath().startsWith(new File(activity.getFilesDir(), "frames").getPath()));
        Bitmap head = BitmapFactory.decodeFile(first.getPath());
        Bitmap tail = BitmapFactory.decodeFile(frames.get(frames.size() - 1).getPath());
        assertNotNull(head);
        assertEquals(width, head.getWidth());
        assertEquals(height, head.getHeight());
        int x = width / 2;
        int y = height / 2;
        // The first frame comes from source second 1 (green). The last comes from just before 3 s
        // (blue).
        assertTrue(Color.green(head.getPixel(x, y)) > 200 && Color.blue(head.getPixel(x, y)) < 60);
        assertTrue(Color.blue(tail.getPixel(x, y)) > 200 && Color.green(tail.getPixel(x, y)) < 60);
        // the clip's own sound, cut to the range, becomes the music
        assertTrue(new File(state.getPath()).length() > 0);
        // Tears down the activity so its work does not run into the next test.
        controller.pause().stop().destroy();
    }

    /**
     * The handles start at the clip's two ends, and again after a speed change; each thumbnail of
     * the strip is one slice wide (a frame), not a slice of one frame.
     */
    @Test
    public void handlesStartAtTheClipsEndsAndTheStripShowsOneFramePerSlice() throws Exception {
        // No audio is needed, since this test only looks at layout.
        ActivityController<TrimActivity> controller = open(TestClips.make(tmp.newFile("clip.mp4"), 4, 64, 48, false));
        TrimActivity activity = controller.get();
        MusicTrimView trim = activity.findViewById(R.id.trim_view);
        // The left handle starts at x 0, and the right handle's right edge starts at the trim
        // view's full width.
        assertEquals(0, activity.findViewById(R.id.left_crop).getLeft());
        assertEquals(trim.getWidth(), activity.findViewById(R.id.right_crop).getRight());

        ((RadioGroup) activity.findViewById(R.id.speed_layout)).check(R.id.speed_half);
        // Runs the relayout that the speed change posted before checking the handles again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.findViewById(R.id.left_crop).getLeft());
        assertEquals(trim.getWidth(), activity.findViewById(R.id.right_crop).getRight());

        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // Waits for the first thumbnail to be laid out with a real width.
        waitFor(() -> strip.getChildCount() > 0 && strip.getChildAt(0).getWidth() > 0);
        TrimManager manager = TrimManager.getInstance();
        // Each thumbnail is the total width divided by the column count, minus 1, within 1 px. For
        // example, 1000 across 10 columns gives 99.
        assertEquals(manager.getTotalWidth() / manager.getColumnCount() - 1, strip.getChildAt(0).getWidth(), 1);
        controller.pause().stop().destroy();
    }

    /**
     * A finger drags the left handle 3/8 of the track right and the right one 1/8 left on a 4 s
     * clip: "Total" shows 2.0 s, and the frames for the effect screen run from 1.5 s (green) for
     * 2 s.
     */
    @Test
    public void aFingerOnTheHandlesSetsTheRange() throws Exception {
        ActivityController<TrimActivity> controller = open(TestClips.make(tmp.newFile("clip.mp4"), 4, 64, 48, false));
        TrimActivity activity = controller.get();
        View left = activity.findViewById(R.id.left_crop);
        View right = activity.findViewById(R.id.right_crop);
        // One eighth of the track the handles move along, which is the view width minus both
        // handle widths.
        float eighth = (activity.findViewById(R.id.trim_view).getWidth() - left.getWidth() - right.getWidth()) / 8f;
        // The left handle moves 3/8 of 4 s to 1.5 s, and the right one moves back 1/8 to 3.5 s.
        // That leaves 2.0 s at normal speed, starting in the green second.
        swipe(activity, left, 3 * eighth);
        swipe(activity, right, -eighth);
        assertEquals("Total 2.0 s", ((TextView) activity.findViewById(R.id.durationText)).getText().toString());

        activity.findViewById(R.id.next).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        EffectState state = EffectState.getInstance();
        // 2 s of output at normal speed, within 50 ms.
        assertEquals(2_000_000, state.getDuration(), 50_000);
        Bitmap head = BitmapFactory.decodeFile(state.getFrames().get(0).getPath());
        int pixel = head.getPixel(head.getWidth() / 2, head.getHeight() / 2);
        // The first frame is at source 1.5 s, which is green: high green and low red.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);
        controller.pause().stop().destroy();
    }

    /**
     * Device.install runs before each activity is built. The clip goes in as a MyVideo under
     * "MY_VIDEO". The method waits for the trim view to have a width, because the handle positions
     * and thumbnail sizes depend on layout.
     */
    private static ActivityController<TrimActivity> open(File clip) throws InterruptedException {
        Device.install();
        MyVideo video = new MyVideo();
        video.setVideoFilePath(clip.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class).putExtra("MY_VIDEO", video);
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.trim_view).getWidth() > 0);
        return controller;
    }

    /** A finger down on the middle of the view, moved by dx in ten steps, then up. */
    private static void swipe(TrimActivity activity, View view, float dx) {
        int[] at = new int[2];
        // Window coordinates, because the events go to the decor view and the normal touch routing
        // finds the handle from there.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Event times run 0, 16, …, 160 and then 176 ms. Each move adds dx / 10, so a dx of 30
        // moves to x + 3, x + 6, … x + 30.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 176, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Runs the updates the drag posted, such as the duration text, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 400 rounds of idle then a 25 ms sleep, about 10 s. A final idle runs anything
     * the last round posted, and the assert reports "timed out" if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
