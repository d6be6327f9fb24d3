package com.prirovik.slideshow.main.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        TextSticker text = (TextSticker) stickers.getStickersList().get(0);

        activity.findViewById(R.id.sticker_edit_iv).performClick();
        play(100);
        confirm("Bye");
        assertEquals("Bye", text.getText());
        assertEquals(1, ranges.getChildCount());

        activity.findViewById(R.id.sticker_edit_iv).performClick();
        play(100);
        confirm("");
        assertTrue(stickers.isEmpty());
        assertEquals(0, ranges.getChildCount());
    }

    private static void confirm(String text) {
        TextStickerDialog dialog = (TextStickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.text_sticker_done).performClick();
        play(100);
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
