/*
 * Drives the editor's text tool through TextStickerDialog. Each confirm fills the latest dialog's
 * content field and taps done, then the test reads the sticker layout and the list of range
 * strips. The first test adds "Hi", edits it to "Bye", then edits it to empty text. The second
 * test draws a text's preview on a fixed-size screen, adds a second text, waits, and compares
 * where the first text's pixels fall in the preview and in its cached bitmap. The looper is
 * advanced after every action so dialogs can appear and their results can land.
 */
package com.prirovik.slideshow.main.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.Editors;
import com.prirovik.slideshow.main.MainActivity;
import com.prirovik.slideshow.widgets.TextStickerDialog;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.sticker.StickerLayout;
import com.quatatro.common.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The edit button of a selected text opens the text editor on it: new text replaces the old one,
 * and confirming an empty text removes the text and its time range.
 */
@RunWith(RobolectricTestRunner.class)
public class TextStickerEditTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void editReplacesTextAndEmptyTextRemovesIt() throws Exception {
        ArrayList<Photo> photos = Editors.photos(0xCC3333);
        controller = Editors.open(photos);
        MainActivity activity = controller.get();
        play(100);
        activity.onText(null);
        play(100);
        confirm("Hi");
        StickerLayout stickers = activity.findViewById(R.id.sticker_layout);
        LinearLayout ranges = activity.findViewById(R.id.sticker_range_layout);
        // The sticker object is kept so the edit can be seen changing it in place, rather than
        // adding a new sticker.
        TextSticker text = (TextSticker) stickers.getStickersList().get(0);

        activity.findViewById(R.id.sticker_edit_iv).performClick();
        play(100);
        confirm("Bye");
        assertEquals("Bye", text.getText());
        // A single strip shows that the edit replaced the text instead of adding a second one.
        assertEquals(1, ranges.getChildCount());

        activity.findViewById(R.id.sticker_edit_iv).performClick();
        play(100);
        // The empty text goes through the same done button as a normal edit.
        confirm("");
        assertTrue(stickers.isEmpty());
        assertEquals(0, ranges.getChildCount());
    }

    /** The saved video shows a text as large and on as many lines as the preview showed it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedTextIsDrawnAsThePreviewShowedIt() throws Exception {
        controller = Editors.open(Editors.photos(0xCC3333, 0x3333CC, 0x33CC33));
        MainActivity activity = controller.get();
        play(100);
        activity.onText(null);
        play(100);
        // The text panel from onText must already be shown before onTextAdd opens the dialog.
        activity.onTextAdd(null);
        play(100);
        confirm("Hi there");
        StickerLayout stickers = activity.findViewById(R.id.sticker_layout);
        TextSticker text = (TextSticker) stickers.getStickersList().get(0);
        stickers.setFocusSticker(null);
        Bitmap preview = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(preview));

        // a second text expands the sticker panel; then the video is saved
        activity.onTextAdd(null);
        play(100);
        confirm("Go");
        play(500);
        // The boxes are compared as fractions within 0.02, so the preview layer and the cached
        // bitmap may differ in size. For example, 10 to 90 in 100 px is 0.1 to 0.9, the same as 20
        // to 180 in 200 px.
        assertArrayEquals(inked(preview), inked(text.getCachedBitmap()), 0.02f);
    }

    /** The box that the drawing inks, as fractions of its size. */
    private static float[] inked(Bitmap bitmap) {
        // The box starts inverted, with left and top at the size and right and bottom at 0, so the
        // first inked pixel sets all four. A bitmap with nothing inked yields left 1, right 0, top
        // 1 and bottom 0.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels more than half opaque count, so faint antialiased edges do not widen
                // the box.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Right and bottom are the last inked index, not one past it, so a full-width ink gives a
        // right of (width - 1) / width.
        return new float[]{left / (float) bitmap.getWidth(), right / (float) bitmap.getWidth(),
                top / (float) bitmap.getHeight(), bottom / (float) bitmap.getHeight()};
    }

    private static void confirm(String text) {
        // This relies on the text dialog being the most recently shown dialog; otherwise the cast
        // fails.
        TextStickerDialog dialog = (TextStickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.text_sticker_done).performClick();
        // Waiting after done lets the dialog's result reach the sticker layout before the caller
        // reads it.
        play(100);
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
