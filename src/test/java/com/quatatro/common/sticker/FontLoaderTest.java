/*
 * Starts a local stub server and deletes any stored tf3 and tf4 font files. It then downloads
 * tf3.ttf with TypefaceDownloader and waits on a latch that onSuccess releases. After the
 * download, FontLoader.loadTypeface(3) must return a typeface and loadTypeface(4) must return
 * null.
 */
package com.quatatro.common.sticker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirovik.device.Device;
import com.prirovik.music.download.FileDownloader;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.widgets.TypefaceDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A font downloaded from the font host is the one a text sticker is drawn with; a font not
 * downloaded gives none (the default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontLoaderTest {

    @Test
    public void textUsesTheDownloadedFont() throws Exception {
        Device.install();
        StubServer.start();
        // Removing both files first makes the result depend only on this download, not on files
        // left by another run.
        new File(FileUtils.getFontPath("tf3.ttf")).delete();
        new File(FileUtils.getFontPath("tf4.ttf")).delete();
        // Only onSuccess counts the latch down; onFail does nothing, so a failed download shows up
        // as the 20-second timeout below.
        CountDownLatch done = new CountDownLatch(1);
        // The URL is the "host.fonts" property with the file name appended, so the property value
        // must already end with a path separator.
        new TypefaceDownloader(System.getProperty("host.fonts") + "tf3.ttf", new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFail() {
            }
        }).start();
        assertTrue("font download timed out", done.await(20, TimeUnit.SECONDS));

        // Index 3 is expected to find the tf3.ttf file that was just downloaded, and index 4 finds
        // nothing because its file was deleted.
        assertNotNull(FontLoader.loadTypeface(3));
        assertNull(FontLoader.loadTypeface(4));
    }
}
