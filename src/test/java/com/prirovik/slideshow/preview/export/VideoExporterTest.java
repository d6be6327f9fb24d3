/*
 * Tests VideoExporter, which lays a second clip's sound under a recorded video, using small clips
 * generated on the fly. Each test passes a video and a track to the export helper. The helper
 * waits until the listener has filled the two fields, then each test checks them. Output files are
 * probed with MediaApi for their streams, codec, size and durations.
 */
package com.prirovik.slideshow.preview.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.funimate.TestClips;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.listener.ExportListener;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null until onExported runs; the helper's wait loop tests it for null, which is why it
     * is a boxed Boolean and not a boolean.
     */
    private Boolean success;
    private MyVideo result;

    /** A 1 s track under a 3 s video is played again until the video ends. */
    @Test
    public void aShortTrackIsRepeatedUnderTheWholeVideo() throws Exception {
        // TestClips.make takes the target file, a length in seconds, a width, a height and whether
        // to add sound, as the assertions below bear out.
        File video = TestClips.make(tmp.newFile("video.mp4"), 3, 64, 48, false);
        File music = TestClips.make(tmp.newFile("music.mp4"), 1, 16, 16, true);

        export(video, music);

        assertTrue(success);
        // A successful export writes a new file, so the path handed back must differ from the
        // recording's.
        assertNotEquals(video.getPath(), result.getVideoFilePath());
        MediaInfo info = new MediaApi().getMediaInfo(result.getVideoFilePath());
        assertTrue(info.hasVideo());
        assertTrue(info.hasAudio());
        assertEquals("h264", info.getVideoCodec());
        assertEquals(64, info.getWidth());
        assertEquals(48, info.getHeight());
        assertEquals(3.0, info.getVideoDuration(), 0.1);
        // The whole file gets a wider tolerance than the video stream, so the audio may end a
        // little after the picture.
        assertEquals(3.0, info.getMediaDuration(), 0.15);
    }

    /** A track longer than the video is cut where the video ends. */
    @Test
    public void aLongTrackIsCutAtTheEndOfTheVideo() throws Exception {
        File video = TestClips.make(tmp.newFile("video.mp4"), 2, 32, 32, false);
        File music = TestClips.make(tmp.newFile("music.mp4"), 5, 16, 16, true);

        export(video, music);

        assertTrue(success);
        // A 2 s media duration shows the 5 s track was cut to the video's length.
        assertEquals(2.0, new MediaApi().getMediaInfo(result.getVideoFilePath()).getMediaDuration(), 0.15);
    }

    /** A "track" with no sound fails and hands back the recording as it was. */
    @Test
    public void aFileWithoutSoundFails() throws Exception {
        File video = TestClips.make(tmp.newFile("video.mp4"), 1, 32, 32, false);
        File silent = TestClips.make(tmp.newFile("silent.mp4"), 1, 16, 16, false);

        export(video, silent);

        assertFalse(success);
        // On failure the listener gets back the same path that was exported, and no output named
        // after the video with a music suffix is left in the folder.
        assertEquals(video.getPath(), result.getVideoFilePath());
        assertFalse(new File(tmp.getRoot(), "video_music.mp4").exists());
    }

    private void export(File video, File music) throws InterruptedException {
        MyVideo recorded = new MyVideo();
        recorded.setVideoFilePath(video.getPath());
        // The listener only copies the outcome into the fields; onPreviewClosed has nothing to
        // record here.
        VideoExporter exporter = new VideoExporter(new ExportListener() {
            @Override
            public void onExported(boolean ok, MyVideo data) {
                success = ok;
                result = data;
            }

            @Override
            public void onPreviewClosed() {
            }
        });
        exporter.exportTo(music.getPath(), recorded);
        // Waits up to 600 polls of 20 ms, about 12 s, and idles the main looper each time so
        // callbacks posted to it are delivered.
        for (int i = 0; i < 600 && success == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result", success);
        exporter.release();
    }
}
