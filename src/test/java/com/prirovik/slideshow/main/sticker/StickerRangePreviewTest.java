/*
 * Opens the real editor with two photos, adds stickers from its sticker grid, and changes their
 * time strips by setting StickerTrimView fractions directly. The first test limits one sticker to
 * the first half of playback and samples the centre of the sticker layer while the looper clock
 * advances. The second test adds two stickers and checks that the start handle of the unselected
 * one opens a menu whose action moves that sticker's start and gives it focus. Time passes only
 * through play, and each test's controller is torn down afterwards.
 */
package com.prirovik.slideshow.main.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.Editors;
import com.prirovik.slideshow.main.MainActivity;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.sticker.StickerLayout;
import com.quatatro.common.ui.StickerTrimView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The editor's preview shows a sticker only while the playback is inside the sticker's time range.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRangePreviewTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // The controller stays null if a test fails before opening the editor, so teardown must
        // skip it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void stickerShowsOnlyInsideItsRange() throws Exception {
        ArrayList<Photo> photos = Editors.photos(0xCC3333, 0x3333CC);
        controller = Editors.open(photos);
        MainActivity activity = controller.get();
        // The waits around onSticker give posted work time to show the panel and fill the grid
        // before an item is clicked.
        play(100);
        activity.onSticker(null);
        play(100);
        ((GridView) activity.findViewById(R.id.editor_sticker_grid_view)).performItemClick(null, 3, 3);
        StickerLayout layer = activity.findViewById(R.id.sticker_layout);
        layer.setFocusSticker(null);
        // the first half of the video
        StickerTrimView range = (StickerTrimView) ((LinearLayout) activity.findViewById(R.id.sticker_range_layout)).getChildAt(0);
        // Start and end are fractions of the video's length. The clock is advanced 0.6 s after
        // play, which is inside the first half, and then to 2.1 s, which the test expects to be
        // past it.
        range.setStart(0f);
        range.setEnd(0.5f);

        activity.findViewById(R.id.play_start).performClick();
        play(600);
        // Alpha is non-zero only if something was drawn at the centre pixel.
        assertNotEquals("shown at 0.6 s", 0, Color.alpha(centre(layer)));
        play(1500);
        assertEquals("hidden at 2.1 s", 0, Color.alpha(centre(layer)));
    }

    /** The start handle of a sticker that is not the selected one opens a menu that acts on that sticker. */
    @Test
    public void handleMenuActsOnTheStickerOfItsStrip() throws Exception {
        controller = Editors.open(Editors.photos(0xCC3333, 0x3333CC));
        MainActivity activity = controller.get();
        play(100);
        activity.onSticker(null);
        play(100);
        GridView grid = activity.findViewById(R.id.editor_sticker_grid_view);
        grid.performItemClick(null, 3, 3);
        grid.performItemClick(null, 4, 4);
        StickerLayout layer = activity.findViewById(R.id.sticker_layout);
        LinearLayout ranges = activity.findViewById(R.id.sticker_range_layout);
        // the strips are added on top: the second, selected sticker's strip is the first child
        StickerTrimView selected = (StickerTrimView) ranges.getChildAt(0);
        StickerTrimView other = (StickerTrimView) ranges.getChildAt(1);
        // Both strips get a start of 0.3, so the menu's effect can be seen on one alone:
        // afterwards only the other strip's start is 0.
        selected.setStart(0.3f);
        other.setStart(0.3f);

        View handle = other.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (2, 2), 60 ms apart, make a tap on the handle. The up event keeps t
        // as its down time.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 2, 2, 0));
        play(100);
        // The menu's video-start item is clicked only after 100 ms of looper time has let the menu
        // show.
        activity.findViewById(R.id.sticker_video_start).performClick();

        assertEquals(0f, other.getStart(), 0f);
        assertEquals(0.3f, selected.getStart(), 0f);
        assertEquals(other.getSticker(), layer.getFocusSticker());
    }

    /**
     * Draws the whole view into a new bitmap of the view's size and returns the middle pixel. The
     * view must already be laid out, because a width or height of 0 makes createBitmap throw.
     */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void play(long ms) {
        // Advances the main looper's clock, running posted and delayed work that falls due, which
        // stands in for playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
