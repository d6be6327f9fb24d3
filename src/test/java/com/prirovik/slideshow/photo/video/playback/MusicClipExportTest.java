package com.prirovik.slideshow.photo.video.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prirovik.slideshow.main.music.MusicEditor;
import com.prirovik.slideshow.sound.AudioLevels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The music of an export: VideoPlayer2 cuts the chosen part of the track, places it at the music
 * start and applies the fade and volume, through FFmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicClipExportTest {
    @Test
    public void cutIsPlacedTrimmedFadedAndSetInVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicEditor clip = MusicEditor.createDefault(app);
        assertTrue(clip.getDuration() > 9000);
        clip.setStart(1000);
        clip.setEnd(5000);
        clip.setFadeIn(true);
        clip.setVolume(50);
        AtomicBoolean invalid = new AtomicBoolean();
        VideoPlayer2 player = new VideoPlayer2(() -> invalid.set(true));
        player.setClip(clip);
        assertFalse(invalid.get());

        AtomicReference<String> result = new AtomicReference<>();
        // The music starts 2 s into an 8 s video.
        player.exportClip(2000, 8000, result::set);
        long until = System.currentTimeMillis() + 60000;
        while (result.get() == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        assertFalse(result.get().equals(clip.getPath()));

        float[] out = AudioLevels.of(result.get());
        float[] source = AudioLevels.of(clip.getPath());
        // 8 s long, silent before 2 s and after the 4 s cut ends at 6 s.
        assertEquals(8.0, out.length / 10.0, 0.3);
        assertTrue(max(out, 0, 19) < 0.01f);
        assertTrue(max(out, 62, out.length) < 0.01f);
        // The fade-in starts quiet; later the music plays at half the source's level.
        assertTrue(out[20] < out[40]);
        float music = max(out, 40, 60);
        float original = max(source, 30, 50);
        assertTrue(music > 0.05f);
        assertEquals(0.5f, music / original, 0.15f);
    }

    private static float max(float[] values, int from, int to) {
        float max = 0;
        for (int i = from; i < to && i < values.length; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }
}
