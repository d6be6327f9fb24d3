package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.music.MusicEditor;
import com.prirovik.slideshow.main.widget.MusicView;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.slideshow.sound.AudioLevels;
import com.prirovik.zenutilis.Photo;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Saving a slideshow with its music: moved to start at the second photo, the saved mp4 has the
 * slideshow's length and its audio is silent until the music start; left in place, the music is heard as it sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowExportTest {
    private ActivityController<MainActivity> editor;
    private ActivityController<PreviewProActivity> saving;

    /** Both screens are closed, which releases the export they share. */
    @After
    public void close() {
        if (saving != null) {
            saving.get().finish();
            saving.pause().stop().destroy();
        }
        if (editor != null) {
            editor.pause().stop().destroy();
        }
    }

    @Test
    public void savedVideoCarriesTheMovedMusic() throws Exception {
        File saved = save(true);
        // an H.264 mp4 at the 480 px the screen gets, as long as the intro, the pair and the 3 s outro, with the music
        MediaInfo info = new MediaApi().getMediaInfo(saved.getPath());
        assertEquals("h264", info.getVideoCodec());
        assertEquals(480, info.getWidth());
        assertEquals(480, info.getHeight());
        assertEquals(6.0, info.getVideoDuration(), 0.1);
        assertTrue(info.hasAudio());
        float[] levels = AudioLevels.of(saved.getPath());
        // 2 photos at 2 s: a 1 s intro, one 2 s pair and the outro; the music starts at the first
        // photo cell of the 3 s strip, 1.5 s
        assertTrue(levels.length >= 40);
        int start = 0;
        while (start < levels.length && levels[start] < 0.01f) {
            start++;
        }
        assertTrue("music starts at " + start * 100 + " ms", start >= 12 && start <= 20);
    }

    /** The default music is mono at 22,050 Hz: saved as it is, it is heard as it plays, not as noise. */
    @Test
    public void savedVideoCarriesMonoMusicAsItSounds() throws Exception {
        File saved = save(false);
        float[] levels = AudioLevels.of(saved.getPath());
        float[] source = AudioLevels.of(MusicEditor.createDefault(editor.get()).getPath());
        // each of the two channels carries the mono track at -3 dB
        for (int i = 0; i < 50; i++) {
            assertEquals("at " + i * 100 + " ms", source[i] * 0.707f, levels[i], 0.03f);
        }
    }

    /** Saves the editor's slideshow of two photos with the default music, moved one photo cell or not. */
    private File save(boolean moveMusic) throws Exception {
        ArrayList<Photo> photos = Editors.photos(0xCC3333, 0x3333CC);
        editor = Editors.open(photos);
        MainActivity activity = editor.get();
        idle(200);

        if (moveMusic) {
            activity.onMusic(null);
            idle(100);
            activity.findViewById(R.id.music_menu_move).performClick();
            MusicView music = activity.findViewById(R.id.music_view);
            int cell = activity.getResources().getDimensionPixelSize(R.dimen.photo_item_size);
            long t = SystemClock.uptimeMillis();
            music.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            music.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + cell, 10, 0));
            music.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + cell, 10, 0));
            idle(100);
        }

        activity.saveVideo();
        idle(100);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewProActivity.class.getName(), preview.getComponent().getClassName());
        saving = Robolectric.buildActivity(PreviewProActivity.class, preview).setup();
        PreviewProActivity screen = saving.get();
        long until = System.currentTimeMillis() + 240000;
        while (screen.findViewById(R.id.process_layout).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.pause_iv).getVisibility() != View.VISIBLE) {
            assertTrue("export timed out", System.currentTimeMillis() < until);
            Thread.sleep(50);
            idle(20);
        }
        File saved = newestVideo(new File(Environment.getExternalStorageDirectory(), "slideshow/output"));
        assertNotNull(saved);
        return saved;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File newestVideo(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".mp4") && (newest == null || f.lastModified() >= newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest;
    }
}
