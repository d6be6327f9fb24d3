/*
 * Drives MusicModifyContainer, the music edit panel, on a Robolectric activity with the default
 * song from MusicEditor.createDefault. defaultSong registers the song's duration with
 * ShadowMediaPlayer so the shadow player can prepare that path. Each test sets the chosen part or
 * the volume on the clip and hands the clip to the panel with setMusicEditor. It then idles the
 * main looper so the panel's posted work runs before views are clicked or measured.
 */
package com.prirovik.slideshow.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.music.MusicEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The music edit panel: Done writes the fade and volume to the clip only when the chosen part is
 * at least 1 s long; back leaves the clip as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicModifyContainerTest {

    @Test
    public void doneWritesEditsOnlyForOneSecondOrMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Start and end are in milliseconds, so 1000 to 1500 is a half-second part, under the 1 s
        // that Done requires.
        MusicEditor clip = defaultSong(activity);
        clip.setStart(1000);
        clip.setEnd(1500);
        MusicModifyContainer panel = new MusicModifyContainer(activity);
        AtomicInteger submits = new AtomicInteger();
        panel.setOnModifyListener(submits::incrementAndGet);
        panel.setMusicEditor(clip);
        shadowOf(Looper.getMainLooper()).idle();

        // Fade-in and the volume toggle are changed in the panel only; with the part too short,
        // Done must show the duration toast and leave fade-in off, the volume at 100 and the
        // listener uncalled.
        panel.findViewById(R.id.fade_in_tv).performClick();
        panel.findViewById(R.id.voice_iv).performClick();
        panel.findViewById(R.id.music_modify_submit_iv).performClick();
        assertEquals(activity.getString(R.string.slideshow_music_duration), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.isFadeIn());
        assertEquals(100, clip.getVolume());
        assertEquals(0, submits.get());

        // Back on a longer part: the panel closes and nothing is written.
        clip.setEnd(6000);
        panel.setMusicEditor(clip);
        panel.findViewById(R.id.fade_out_tv).performClick();
        // cancel closes the panel, so the listener count goes to 1, yet the fade-out chosen before
        // it is not written to the clip.
        panel.cancel();
        assertEquals(1, submits.get());
        assertFalse(clip.isFadeOut());

        panel.setMusicEditor(clip);
        panel.findViewById(R.id.fade_in_tv).performClick();
        panel.findViewById(R.id.voice_iv).performClick();
        panel.findViewById(R.id.music_modify_submit_iv).performClick();
        assertEquals(2, submits.get());
        assertTrue(clip.isFadeIn());
        // The volume toggle takes the clip from 100 to 0 once Done is accepted.
        assertEquals(0, clip.getVolume());
        // Done leaves start and end as they were when the handles were not moved.
        assertEquals(1000, clip.getStart());
        assertEquals(6000, clip.getEnd());
    }

    /**
     * Opened the first time, as the editor opens it from its layout, the handles sit at the
     * song's chosen part (1 s to 6 s), not both at the left end.
     */
    @Test
    public void firstOpenPutsTheHandlesAtTheChosenPart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicEditor clip = defaultSong(activity);
        clip.setStart(1000);
        clip.setEnd(6000);
        // Inflated from the layout and attached to the activity so it gets a real layout pass,
        // which gives the trim view a width to place the handles on.
        MusicModifyContainer panel = (MusicModifyContainer) LayoutInflater.from(activity).inflate(R.layout.stub_music_modify, null);
        activity.setContentView(panel);
        panel.setMusicEditor(clip);
        // idleFor also runs messages posted with a delay of up to 100 ms, so positioning that
        // waits for layout can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View left = panel.findViewById(R.id.left_crop);
        View right = panel.findViewById(R.id.right_crop);
        // The usable track is the trim view's width minus both handle widths. For example, a 500
        // px track and a 10 s song put the left handle at 500 * 1000 / 10000 = 50 px. The right
        // handle goes at the left handle's width plus 500 * 6000 / 10000 = 300 px.
        float track = panel.findViewById(R.id.music_trim_view).getWidth() - left.getWidth() - right.getWidth();
        assertTrue(track > 0);
        // The 1 px tolerance allows for rounding to whole pixels.
        assertEquals(track * 1000 / clip.getDuration(), left.getLeft(), 1);
        assertEquals(left.getWidth() + track * 6000 / clip.getDuration(), right.getLeft(), 1);
    }

    @Test
    public void playsAtTheClipVolume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicEditor clip = defaultSong(activity);
        // Volume is a percentage from 0 to 100, so 40 must reach the player as 0.4.
        clip.setVolume(40);
        MusicModifyContainer panel = new MusicModifyContainer(activity);
        panel.setMusicEditor(clip);
        panel.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The panel's player and its MediaPlayer are private, so they are read by field name
        // through reflection; renaming either field breaks this test.
        Object player = ReflectionHelpers.getField(panel, "player");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(0.4f, shadowOf(mediaPlayer).getLeftVolume(), 0.01f);
    }

    private static MusicEditor defaultSong(Activity activity) {
        activity.setTheme(R.style.AppTheme);
        MusicEditor clip = MusicEditor.createDefault(activity);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
                new ShadowMediaPlayer.MediaInfo(clip.getDuration(), 0));
        return clip;
    }
}
