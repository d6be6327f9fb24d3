/*
 * Follows a pick from the caller's side. A plain Activity launches MusicActivity for a result, the
 * launched intent is replayed into a real MusicActivity, and the test drives that activity until
 * it finishes. Each pick must download the track, store it in DownloadStore and hand it back under
 * "MUSIC". One path confirms a track on the Discover page through a dialog; the other goes through
 * a category and feeds the category screen's answer straight back to the picker.
 */
package com.prirovik.music;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.row;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.util.MusicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    private MusicActivity openFrom(Activity caller) {
        // Takes the intent the caller started for a result, so the extras set by start or
        // startForResult reach the picker as they would on a device.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
    }

    private static RecyclerView tab(MusicActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":" + position)
                .getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void aConfirmedPickIsDownloadedStoredAndReturned() throws Exception {
        StubServer server = MusicTesting.phone();
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        MusicActivity.start(editor, 1, true);
        MusicActivity picker = openFrom(editor);
        RecyclerView discover = tab(picker, 0);
        waitUntil("discover rows", () -> count(discover) == 10);

        row(discover, 1).performClick(); // Happy: Sunny Morning
        // Clicking a track shows a confirmation dialog; the test confirms through the dialog's OK
        // button and then waits for the picker to finish.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.music_confirm_ok).performClick();
        waitUntil("picker closed", picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Music music = shadowOf(picker).getResultIntent().getParcelableExtra("MUSIC");
        assertEquals("Sunny Morning", music.getName());
        File file = MusicFiles.getMusicFile(music);
        // The downloaded file must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(server.data, "music/happy/Sunny Morning.mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        List<Music> stored = new DownloadStore(picker).queryAll();
        assertEquals(1, stored.size());
        assertEquals("Sunny Morning", stored.get(0).getName());
    }

    @Test
    public void aPickFromACategoryIsDownloadedAndForwarded() throws Exception {
        StubServer server = MusicTesting.phone();
        Activity trimmer = Robolectric.buildActivity(Activity.class).setup().get();
        MusicActivity.startForResult(trimmer, 1);
        MusicActivity picker = openFrom(trimmer);
        // startForResult opens the picker with isEffect set.
        assertTrue(picker.isEffect);
        RecyclerView discover = tab(picker, 0);
        waitUntil("discover rows", () -> count(discover) == 10);
        row(discover, 7).performClick(); // the Epic header
        // Row 7 is Epic's header, after Happy (rows 0 to 3) and Calm (rows 4 to 6). Its click
        // starts the category screen for a result, which the test captures instead of running.
        ShadowActivity.IntentForResult category = shadowOf(picker).getNextStartedActivityForResult();

        Music chosen = new Music("epic-last-battle", "Last Battle", 2000, "mp3",
                server.url() + "/api/v1/files/epic/Last%20Battle.mp3");
        // Answers the captured request as the category screen would, with RESULT_OK and the chosen
        // track; the picker then downloads the track before finishing.
        shadowOf(picker).receiveResult(category.intent, Activity.RESULT_OK, new Intent().putExtra("MUSIC", chosen));
        waitUntil("picker closed", picker::isFinishing);

        Music music = shadowOf(picker).getResultIntent().getParcelableExtra("MUSIC");
        // A non-empty file shows that the download happened, not only that a result came back.
        assertTrue(MusicFiles.getMusicFile(music).length() > 0);
        assertEquals("Last Battle", new DownloadStore(picker).queryAll().get(0).getName());
    }
}
