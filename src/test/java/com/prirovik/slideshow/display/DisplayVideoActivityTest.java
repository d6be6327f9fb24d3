/*
 * Robolectric tests of DisplayVideoActivity, which is built through open with a MyVideo extra that
 * holds only a file path. One test plays a real clip made by TestClips and checks the seek bar,
 * the total time and the play icon as the play view is tapped. The other gives a path that does
 * not exist and checks for the toast and for the activity finishing. The animator duration scale
 * is static state, so the first test sets it to 0 and the @After method puts it back.
 */
package com.prirovik.slideshow.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DisplayVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, so a scale of 0 set by one test cannot carry into later tests in the
     * same process.
     */
    @After
    public void restoreAnimations() {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 1f));
    }

    /** The saved video plays with its length shown; a tap pauses it, another resumes it. */
    @Test
    public void playsTheSavedVideoAndPausesOnATap() throws Exception {
        Device.install();
        // the seek bar's animation jumps to its end instead of running frame by frame
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        String path = TestClips.make(tmp.newFile("saved.mp4"), 2, 64, 48, false).getPath();
        DisplayVideoActivity activity = open(path);
        // Moves the main looper's clock 200 ms on, so work the activity posted while starting
        // playback runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The seek bar's range is in milliseconds: the clip is expected to be 2000 ms long, which
        // the total label shows as 00:02.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.seek_bar)).getMax());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.total_tv)).getText().toString());
        // Gone means playing; each tap on the play view toggles this icon between visible (paused)
        // and gone.
        assertEquals(View.GONE, activity.findViewById(R.id.play_iv).getVisibility());

        activity.findViewById(R.id.playView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_iv).getVisibility());
        activity.findViewById(R.id.playView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.play_iv).getVisibility());
    }

    /** A video file that is gone is told and the screen closes. */
    @Test
    public void aMissingFileToastsAndCloses() {
        // A path under the temporary folder that was never created.
        DisplayVideoActivity activity = open(tmp.getRoot() + "/gone.mp4");
        assertEquals("file not exists", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * setup() takes the activity through create, start and resume, so the file check has already
     * run when it returns.
     */
    private static DisplayVideoActivity open(String path) {
        MyVideo video = new MyVideo();
        video.setVideoFilePath(path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayVideoActivity.class);
        intent.putExtra("MY_VIDEO", video);
        return Robolectric.buildActivity(DisplayVideoActivity.class, intent).setup().get();
    }
}
