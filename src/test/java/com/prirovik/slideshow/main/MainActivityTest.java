/*
 * Drives the slideshow editor one tab at a time under Robolectric, checking its views, its sticker
 * layout, the transition repository or the session singleton. putPhotos puts three single-colour
 * photos on the device before each test, open() starts the editor on them and stores the
 * controller, and close() tears down whatever open() created. Time moves only through play(),
 * which advances the main looper's clock so delayed preview updates and posted work run. Tests
 * that need another screen's answer read the started intent from the shadow activity and feed a
 * result back with receiveResult.
 */
package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.sticker.BitmapSticker;
import com.quatatro.common.sticker.StickerLayout;
import com.quatatro.common.transition.TransitionRepository;
import com.quatatro.common.transition.effect.TransitionItem;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideshowSession;
import com.prirovik.slideshow.main.widget.MusicView;
import com.prirovik.music.beans.Music;
import com.prirovik.slideshow.widgets.TextStickerDialog;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.sticker.PhotoSticker;
import com.quatatro.common.sticker.TextSticker;
import com.prirovik.slideshow.main.sticker.PhotoStickerActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The slideshow editor, opened with photos from the device as the arrange screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test, so each editor starts on a fresh set of three device photos.
     */
    private ArrayList<Photo> photos;
    private ActivityController<MainActivity> controller;

    @Before
    public void putPhotos() throws Exception {
        photos = Editors.photos(0xCC3333, 0x3333CC, 0x33CC33);
    }

    /**
     * Keeps the controller in the field so close() can destroy it; the 100 ms idle lets startup
     * work posted to the looper finish before a test inspects views.
     */
    private ActivityController<MainActivity> open() {
        controller = Editors.open(photos);
        play(100);
        return controller;
    }

    /** The editor is closed after each test, as leaving it releases what it holds. */
    @After
    public void close() {
        // Stays null when putPhotos throws before any editor is opened, and destroying nothing is
        // skipped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Tasks posted with a delay run only as this advances the looper clock, so the preview's timer
     * and label move only inside these calls.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Assumes the view with that id is a TextView; any other view type throws ClassCastException.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The preview plays with the time label following; a tap pauses it, another resumes it. */
    @Test
    public void previewPlaysPausesAndResumes() {
        MainActivity activity = open().get();
        // The play button is hidden while the preview is playing.
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
        play(1500);
        String early = text(activity, R.id.duration_text);
        play(1500);
        String later = text(activity, R.id.duration_text);
        // Two 1.5 s steps apart, the time label must have changed, which shows the preview is
        // ticking.
        assertNotEquals(early, later);

        // A tap on the preview toggles playback; the short idle lets the posted pause take effect
        // before the checks.
        activity.findViewById(R.id.mock_recorder_view).performClick();
        play(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
        String paused = text(activity, R.id.duration_text);
        play(1500);
        // While paused, 1.5 s of looper time must leave the label unchanged.
        assertEquals(paused, text(activity, R.id.duration_text));

        activity.findViewById(R.id.mock_recorder_view).performClick();
        play(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
        assertNotEquals(paused, text(activity, R.id.duration_text));
    }

    /** A preset in the transition strip is used for every photo pair. */
    @Test
    public void transitionPresetAppliesToEveryPair() {
        MainActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.transition_list);
        // A RecyclerView binds holders only during layout; with a 2000 px wide layout enough items
        // are bound that position 2 has a holder instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        assertNotNull(holder);
        holder.itemView.performClick();
        play(100);
        ArrayList<TransitionItem> items = new ArrayList<>(TransitionRepository.getInstance().getTransitions());
        // One transition per adjacent photo pair: three photos give two items, and the tapped
        // preset must have set each of them.
        assertEquals(photos.size() - 1, items.size());
        for (TransitionItem item : items) {
            assertEquals(1, item.getType());
        }
    }

    /** More seconds per photo rebuild the player with the longer length. */
    @Test
    public void speedChangesTheLength() {
        MainActivity activity = open().get();
        play(500);
        String before = text(activity, R.id.total_text);
        // The tab handler is called directly, with no view, instead of through a click.
        activity.onSpeed(null);
        DiscreteSeekBar bar = activity.findViewById(R.id.speed_seek_bar);
        // setProgress is wrapped in the listener's start and stop tracking calls, as a user's drag
        // on the bar would be.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        play(1000);
        // Progress 4 must show as a speed label beginning "4s", and the total length must differ
        // from the one read before.
        assertTrue(text(activity, R.id.current_speed).startsWith("4s"));
        assertNotEquals(before, text(activity, R.id.total_text));
    }

    /** Back leaves the editor after storing the photos and canvas in the session. */
    @Test
    public void backSavesTheSession() {
        // The session is a singleton that outlives each test, so it is cleared first; otherwise
        // the checks below could pass on values left by an earlier test.
        SlideshowSession.getInstance().setPhotos(null);
        SlideshowSession.getInstance().setFitType(0);
        MainActivity activity = open().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(photos, SlideshowSession.getInstance().getPhotos());
        // Fit type 1 is the value Editors.open puts in the intent.
        assertEquals(1, SlideshowSession.getInstance().getFitType());
    }

    /** The music tab shows the slideshow's music; it can be moved and removed. */
    @Test
    public void musicMovesAndIsRemoved() {
        MainActivity activity = open().get();
        activity.onMusic(null);
        play(100);
        MusicView music = activity.findViewById(R.id.music_view);
        // The music tab already has a track loaded before anything is picked.
        assertNotNull(music.getMusicEditor());
        assertEquals(View.VISIBLE, music.getVisibility());

        activity.findViewById(R.id.music_menu_move).performClick();
        assertTrue(music.isShouldMove());

        // Removing the music drops its editor and hides the music view.
        activity.findViewById(R.id.music_remove_layout).performClick();
        assertNull(music.getMusicEditor());
        assertEquals(View.GONE, music.getVisibility());
    }

    /** A frame shows over the preview; "none" takes it away. */
    @Test
    public void frameShowsAndClears() {
        MainActivity activity = open().get();
        activity.onFrame(null);
        RecyclerView frames = activity.findViewById(R.id.frame_list);
        frames.measure(0, 0);
        frames.layout(0, 0, 2000, 200);
        // Position 1 is a frame and position 0 is "none"; layout first so both holders exist.
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView frame = activity.findViewById(R.id.frame);
        assertTrue(frame.getDrawable() instanceof BitmapDrawable);
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After "none" the view still holds a BitmapDrawable but with a null bitmap; if the
        // drawable itself were removed, this cast would throw.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    /** A sticker from a pack is added with its time range in the sticker strip. */
    @Test
    public void stickerIsAddedWithItsRange() {
        MainActivity activity = open().get();
        activity.onSticker(null);
        play(100);
        android.widget.GridView grid = activity.findViewById(R.id.editor_sticker_grid_view);
        // Clicks grid position 3 without a child view, which the sticker grid must handle.
        grid.performItemClick(null, 3, 3);
        StickerLayout stickers = activity.findViewById(R.id.sticker_layout);
        assertEquals(1, stickers.getStickersList().size());
        assertTrue(stickers.getStickersList().get(0) instanceof BitmapSticker);
        LinearLayout ranges = activity.findViewById(R.id.sticker_range_layout);
        // Each added sticker gets one row in the range layout.
        assertEquals(1, ranges.getChildCount());
    }

    /** A track picked in the music screen becomes the slideshow's music. */
    @Test
    public void pickedTrackBecomesTheMusic() {
        MainActivity activity = open().get();
        activity.onMusic(null);
        play(100);
        MusicView music = activity.findViewById(R.id.music_view);
        // The picked track below reuses the current track's path, so it points at a file that
        // exists.
        String path = music.getMusicEditor().getPath();
        activity.findViewById(R.id.music_add_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The music picker is started with request code 1, which the result must match.
        assertEquals(1, request.requestCode);
        Music song = new Music("7", "Song", 9980, "", path);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("MUSIC", song));
        play(100);
        assertEquals("Song", music.getMusicEditor().getTitle());
        // Once a picked track is in use, the add button's label switches to the custom string.
        assertEquals(activity.getString(R.string.slideshow_transition_custom_), text(activity, R.id.music_add_tv));
    }

    /** The text tab opens the text editor; its text becomes a text sticker with a time range. */
    @Test
    public void textIsAddedWithItsRange() {
        MainActivity activity = open().get();
        activity.onText(null);
        play(100);
        // The latest dialog is the one onText opened, so the cast holds.
        TextStickerDialog dialog = (TextStickerDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.content_et)).setText("Hi");
        dialog.findViewById(R.id.text_sticker_done).performClick();
        StickerLayout stickers = activity.findViewById(R.id.sticker_layout);
        play(100);
        assertEquals(1, stickers.getStickersList().size());
        assertTrue(stickers.getStickersList().get(0) instanceof TextSticker);
        // The text sticker also gets one time range row.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.sticker_range_layout)).getChildCount());
    }

    /** The photo button of the sticker menu picks a device photo, which becomes a sticker. */
    @Test
    public void photoBecomesASticker() throws Exception {
        MainActivity activity = open().get();
        activity.onSticker(null);
        play(100);
        android.view.ViewGroup menu = activity.findViewById(R.id.editor_main_menu);
        // The menu child tagged "0" is the photo button.
        menu.findViewWithTag("0").performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 8 routes the picker's result to the photo sticker handling.
        assertEquals(8, request.requestCode);
        PhotoStickerActivity picker = Robolectric.buildActivity(PhotoStickerActivity.class, request.intent).setup().get();
        RecyclerView albums = picker.findViewById(R.id.album_recycler_view);
        // Albums load off the main thread, so the loop sleeps in real time for that work and idles
        // the looper for posted results, failing after 20 s.
        long until = System.currentTimeMillis() + 20000;
        while (albums.getAdapter() == null) {
            assertTrue("albums not loaded", System.currentTimeMillis() < until);
            Thread.sleep(20);
            play(20);
        }
        albums.measure(0, 0);
        albums.layout(0, 0, 720, 200);
        // Opening the first album must list all three photos put on the device.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView list = picker.findViewById(R.id.photo_recycler_view);
        assertEquals(photos.size(), list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        play(100);
        // Tapping a photo ends the picker with a result intent, which is then handed back to the
        // editor as its answer.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, result);
        play(100);
        StickerLayout stickers = activity.findViewById(R.id.sticker_layout);
        assertEquals(1, stickers.getStickersList().size());
        assertTrue(stickers.getStickersList().get(0) instanceof PhotoSticker);
    }
}
