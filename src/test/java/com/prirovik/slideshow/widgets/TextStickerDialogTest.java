/*
 * Checks TextStickerDialog's font download against a StubServer that serves fonts from its data
 * folder. The test deletes any local copy of the second typeface and opens the dialog. It then
 * taps the download icon and polls until the file arrives. Last, it picks that typeface, types
 * text and presses Done to see what the OK listener receives.
 */
package com.prirovik.slideshow.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quatatro.common.sticker.TextStyle;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * The text editor: a font that is not on the device is downloaded from the font host, can then be
 * chosen, and Done reports the text with that font.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStickerDialogTest {

    @Test
    public void downloadsFontAndReportsTextWithIt() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File font = new File(FileUtils.getFontPath("tf2.ttf"));
        // Deleting first makes the download icon show even when an earlier run left the file in
        // place.
        font.delete();

        TextStickerDialog dialog = new TextStickerDialog(activity);
        AtomicReference<TextStyle> done = new AtomicReference<>();
        dialog.setOkListener(done::set);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // Not downloaded yet: choosing it does nothing.
        dialog.findViewById(R.id.text_sticker_typeface).performClick();
        dialog.findViewById(R.id.typeface2_layout).performClick();
        View download = dialog.findViewById(R.id.tf_download2_iv);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        long until = System.currentTimeMillis() + 20000;
        // Loops while the progress bar is still visible or the file is missing. Each pass idles
        // the main looper so the dialog's download callbacks can update the views. The 20 s
        // wall-clock limit fails the test instead of letting it hang.
        while (dialog.findViewById(R.id.tf2_pb).getVisibility() == View.VISIBLE || !font.exists()) {
            assertTrue("font download timed out", System.currentTimeMillis() < until);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The saved font must match the server's copy in its fonts folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(server.data, "fonts/tf2.ttf").toPath()),
                Files.readAllBytes(font.toPath()));
        assertEquals(View.GONE, download.getVisibility());

        dialog.findViewById(R.id.typeface2_layout).performClick();
        ((EditText) dialog.findViewById(R.id.content_et)).setText("Hello");
        dialog.findViewById(R.id.text_sticker_done).performClick();
        assertNotNull(done.get());
        assertEquals("Hello", done.get().getText());
        // Font 2 is the typeface that was just downloaded, the one behind the typeface2 views.
        assertEquals(2, done.get().getFont());
    }
}
