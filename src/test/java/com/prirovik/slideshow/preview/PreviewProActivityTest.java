/*
 * Tests the save-and-share screen against Source, a hand-written exporter that PreviewManager
 * hands to the screen. Source only records the requested width, the callback and whether cancel
 * was called, so each test drives the export by calling that callback itself with onStart,
 * onProgress and onComplete. The tests check the progress layout and text, the video and share
 * list after completion, the confirmation dialog and cancel path on back, and the home and
 * app-tile buttons. PreviewManager is a singleton, so open sets the source and the 720 resolution
 * before each screen is built, and the manager is released after every test.
 */
package com.prirovik.slideshow.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.funimate.TestClips;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.display.DisplayVideoActivity;
import com.prirovik.slideshow.main.LoadActivity;
import com.prirovik.slideshow.preview.listener.PreviewListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewProActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor's exporter as the preview drives it. */
    static class Source implements PreviewListener {
        int width;
        /**
         * Set by exportVideo and by setCallback; the tests call back into the screen through it,
         * so the screen must have set it during open.
         */
        PreviewProActivity.PreviewListener listener;
        boolean cancelled;

        @Override
        public void exportVideo(int outputWidth, PreviewProActivity.PreviewListener listener) {
            width = outputWidth;
            this.listener = listener;
        }

        @Override
        public void cancelExport() {
            cancelled = true;
        }

        @Override
        public void setCallback(PreviewProActivity.PreviewListener callback) {
            // This overwrites the listener given to exportVideo, so the tests drive whichever one
            // the screen passed last.
            listener = callback;
        }

        /**
         * These tests do not check this call or the ones below, so they do nothing.
         */
        @Override
        public void hideControls() {
        }

        @Override
        public void onExportFinished(boolean success, MyVideo video) {
        }

        @Override
        public void onDetach() {
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh Source and no
     * recorded state carries over.
     */
    private final Source source = new Source();

    @After
    public void release() {
        PreviewManager.getInstance().release();
    }

    /** The export runs at the chosen size; its progress shows, then the video and the share list. */
    @Test
    public void showsTheProgressThenTheVideoAndTheShareList() throws Exception {
        PreviewProActivity activity = open();
        // 720 is the resolution set in open, and it arrives here as the width the export is asked
        // for.
        assertEquals(720, source.width);

        source.listener.onStart();
        source.listener.onProgress(40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.process_layout).getVisibility());
        // The progress of 40 passed in must show as the text "Saving video 40%".
        assertEquals("Saving video 40%", ((TextView) activity.findViewById(R.id.progress_tv)).getText().toString());

        MyVideo video = new MyVideo();
        // A real small clip is written to a temporary file so the screen can make a thumbnail and
        // load a picture from it.
        video.setVideoFilePath(TestClips.make(tmp.newFile("saved.mp4"), 1, 64, 48, false).getPath());
        source.listener.onComplete(video);
        // 50 ms of looper time lets the completion work posted by onComplete run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(View.GONE, activity.findViewById(R.id.process_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_iv).getVisibility());
        // The thumbnail path is read from the same MyVideo the screen received, so the screen must
        // have set it there and written that file.
        assertTrue(new File(video.getThumbnail()).exists());
        assertTrue(((ImageView) activity.findViewById(R.id.content_iv)).getDrawable() instanceof BitmapDrawable);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());

        activity.findViewById(R.id.content_iv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getVideoFilePath(), ((MyVideo) play.getSerializableExtra("MY_VIDEO")).getVideoFilePath());
    }

    /** Back while saving asks first, its buttons readable; cancelling stops the export and closes the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancellingWhileSavingStopsTheExport() {
        PreviewProActivity activity = open();
        source.listener.onStart();

        // Back is sent straight to onKeyDown; while saving, it shows a dialog instead of finishing
        // the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // 4.5 is the usual minimum contrast ratio for normal-size text.
        assertTrue("Keep saving readable", contrast(dialog.findViewById(R.id.submit_button)) >= 4.5);
        assertTrue("Stop readable", contrast(dialog.findViewById(com.velsavan.ad.R.id.cancel_button)) >= 4.5);
        // The cancel button's id comes from another module's resources, so it is referenced
        // through that module's R.
        dialog.findViewById(com.velsavan.ad.R.id.cancel_button).performClick();

        assertTrue(source.cancelled);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_layout).getVisibility());
        // The screen closes after a delay, and 1600 ms of looper time must be enough for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(activity.isFinishing());
    }

    /** The contrast of a button's text with the button as drawn on the dialog's background. */
    private static double contrast(TextView button) {
        // The bitmap is filled with the dialog background first, so any transparency in the
        // button's own background blends as it would on screen.
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(button.getContext().getColor(R.color.promo_dialog_background));
        button.draw(new Canvas(bitmap));
        // calculateContrast needs an opaque background, which the fill gives if that colour is
        // opaque. The sample is taken at half the left padding and mid height, a point expected to
        // hold no text.
        return ColorUtils.calculateContrast(button.getCurrentTextColor(), bitmap.getPixel(button.getPaddingLeft() / 2, button.getHeight() / 2));
    }

    /** Home goes back to the home screen; a tile of an app that is not installed opens its store page. */
    @Test
    public void homeAndTheAppTiles() {
        PreviewProActivity activity = open();
        activity.findViewById(R.id.home_iv).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_sm).performClick();
        // The store intent is started through the application context, not the activity, so it is
        // read from the application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }

    private PreviewProActivity open() {
        // The width check right after open shows the export is requested while the screen is set
        // up, so the source and resolution must be in place before it is built.
        PreviewManager.getInstance().setSource(source);
        PreviewManager.getInstance().setResolution(720);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewProActivity.class);
        intent.putExtra("FROM", "FROM_PHOTO_VIDEO");
        return Robolectric.buildActivity(PreviewProActivity.class, intent).setup().get();
    }
}
