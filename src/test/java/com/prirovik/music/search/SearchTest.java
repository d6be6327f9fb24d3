/*
 * Exercises three search screens: online search against the server, search of tracks stored in
 * DownloadStore, and search of songs put on the device. The search helper types a keyword and
 * fires the keyboard's search action, and results are read row by row through MusicTesting.row.
 * Each screen keeps its keywords in SearchHistory under its own number: 0 for the online screen
 * and 1 for the download screen.
 */
package com.prirovik.music.search;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.row;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.Device;
import com.prirovik.music.MusicTesting;
import com.prirovik.music.R;
import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.data.history.SearchHistory;
import com.prirovik.music.util.MusicFiles;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void search(AppCompatActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.search_et);
        box.setText(keyword);
        // Goes through onEditorAction with IME_ACTION_SEARCH, the same path the keyboard's search
        // key takes, rather than a button click.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.music_name)).getText().toString();
    }

    @Test
    public void onlineSearchFindsTracksOnTheServerAndKeepsTheKeyword() throws Exception {
        MusicTesting.phone();
        DiscoverSearchActivity screen = Robolectric.buildActivity(DiscoverSearchActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        search(screen, "rain");
        // Both titles contain "rain" regardless of case.
        waitUntil("results", () -> count(list) == 2);
        assertEquals("Slow Rain", name(list, 0)); // calm comes before happy
        assertEquals("Rainbow Road", name(list, 1));

        // Clearing the box switches the list from results to the search history, which now holds
        // the one keyword.
        screen.findViewById(R.id.search_clear_iv).performClick();
        waitUntil("history", () -> count(list) == 1);
        TextView keyword = row(list, 0).findViewById(R.id.keyword_text);
        assertEquals("rain", keyword.getText().toString());
        assertEquals(Collections.singletonList("rain"), new SearchHistory(screen).getKeywords(0));
    }

    @Test
    public void downloadSearchFindsStoredTracksAndRemovesThem() throws Exception {
        StubServer server = MusicTesting.phone();
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        // Two records are stored but only Quiet Lake gets a file, so removing it must delete that
        // file and leave the other record.
        store.insert(new Music("calm-slow-rain", "Slow Rain", 2000, "mp3", "v1/files/calm/Slow%20Rain.mp3"));
        store.insert(new Music("calm-quiet-lake", "Quiet Lake", 2000, "mp3", "v1/files/calm/Quiet%20Lake.mp3"));
        File file = new File(MusicFiles.getFile("Quiet Lake.mp3"));
        Files.copy(new File(server.data, "music/calm/Quiet Lake.mp3").toPath(), file.toPath());
        DownloadSearchActivity screen = Robolectric.buildActivity(DownloadSearchActivity.class).setup().get();
        RecyclerView found = screen.findViewById(R.id.swipe_recycler_view);
        search(screen, "lake");
        waitUntil("results", () -> count(found) == 1);
        assertEquals("Quiet Lake", name(found, 0));
        assertEquals(Collections.singletonList("lake"), new SearchHistory(screen).getKeywords(1));

        SwipeMenuLayout swiped = (SwipeMenuLayout) row(found, 0);
        // The menu item is the parent of the "Remove" text, so that parent is what gets clicked
        // once the menu is open.
        swiped.smoothOpenRightMenu();
        ((View) MusicTesting.withText(swiped, "Remove").getParent()).performClick();
        // Removing the only result empties the search list.
        waitUntil("removed", () -> screen.findViewById(R.id.music_empty).isShown());
        assertFalse(file.exists());
        // Only the removed record is gone from the store; Slow Rain was never a result.
        assertEquals("Slow Rain", store.queryAll().get(0).getName());
        assertEquals(1, store.queryAll().size());
    }

    @Test
    public void localSearchFindsSongsOnTheDevice() throws Exception {
        StubServer server = MusicTesting.phone();
        Device.install();
        // Two songs are put on the device so the keyword has one to match and one to skip.
        Device.putAudio(new File(server.data, "music/calm/Evening Tea.mp3"), "Evening Tea", 3000);
        Device.putAudio(new File(server.data, "music/epic/Brave Heart.mp3"), "Brave Heart", 3000);
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        search(screen, "heart");
        // A count of 1 alone would also be met by a single row of view type 3, so the wait also
        // requires the first row to be of another type.
        waitUntil("results", () -> count(list) == 1 && list.getAdapter().getItemViewType(0) != 3);
        assertEquals("Brave Heart", name(list, 0));
    }
}
