/*
 * Plays part of a generated 3 s clip with VideoPlayer2 under Robolectric, advancing the main
 * looper clock by hand. It checks the position mid-range, the end callback and the rewind after
 * stop.
 */
package com.prirovik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.player.listener.PlayerListener;
import com.prirovik.player.view.PlayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayer2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Plays 0.5-1.5 s of a 3 s clip in real playback time, stops at the end and rewinds. */
    @Test
    public void playsTheRangeAndStopsAtItsEnd() throws Exception {
        File clip = TestClips.make(tmp.newFile("clip.mp4"), 3, 64, 48, false);
        Device.install();
        // A one-element array lets the anonymous listener count end callbacks.
        int[] ends = {0};
        VideoPlayer2 player = new VideoPlayer2();
        player.setDataSource(new PlayView(RuntimeEnvironment.getApplication()), clip.getPath());
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onPlayEnd() {
                ends[0]++;
            }
        });
        player.setStartPosition(500);
        player.setEndPosition(1500);
        player.start();
        // 600 ms after starting at 500 the position should be near 1100, inside the 1000 to 1200
        // window and short of the 1500 end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPlaying());
        assertEquals(0, ends[0]);
        int position = player.getCurrentPosition();
        assertTrue("at " + position, position >= 1000 && position < 1200);

        // Another 600 ms would pass 1500, so playback stops there and onPlayEnd fires exactly
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ends[0]);
        assertFalse(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1500 && player.getCurrentPosition() < 1600);

        player.stop();
        // Idling after stop lets the rewind reach the player, which must then report the 500
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, player.getCurrentPosition());
        player.release();
    }
}
