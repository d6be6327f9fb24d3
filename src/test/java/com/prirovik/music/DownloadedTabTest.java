/*
 * Checks the Downloaded tab end to end. A track is seeded as downloaded by copying its file from
 * the server's data folder to the local music path and inserting its record into DownloadStore;
 * the picker then opens on the second page. Removing the row through its swipe menu must delete
 * both the file and the record and show the empty page. The empty page's discover button must then
 * bring the pager back to the first page.
 */
package com.prirovik.music;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.row;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.util.MusicFiles;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTabTest {

    @Test
    public void swipeRemoveDeletesTheRowAndFileThenEmptyGoesToDiscover() throws Exception {
        StubServer server = MusicTesting.phone();
        Music music = new Music("calm-slow-rain", "Slow Rain", 2000, "mp3", server.url() + "/api/v1/files/calm/Slow%20Rain.mp3");
        File file = new File(MusicFiles.getFile("Slow Rain.mp3"));
        // The copy puts the server's file under the name MusicFiles gives the track, so the row
        // has a file to delete.
        Files.copy(new File(server.data, "music/calm/Slow Rain.mp3").toPath(), file.toPath());
        new DownloadStore(RuntimeEnvironment.getApplication()).insert(music);

        MusicActivity picker = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ViewPager pager = picker.findViewById(R.id.music_pager);
        picker.findViewById(R.id.music_tab_download).performClick();
        View page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":1").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitUntil("downloaded row", () -> count(list) == 1);

        SwipeMenuLayout swiped = (SwipeMenuLayout) row(list, 0);
        // The menu is opened first; the click then goes to the parent of the "Remove" text, the
        // view that holds the menu item.
        swiped.smoothOpenRightMenu();
        ((View) MusicTesting.withText(swiped, "Remove").getParent()).performClick();
        View empty = page.findViewById(R.id.music_empty);
        waitUntil("empty page", () -> empty.getVisibility() == View.VISIBLE);
        assertFalse(file.exists());
        assertTrue(new DownloadStore(picker).queryAll().isEmpty());

        empty.findViewById(R.id.music_empty_discover).performClick();
        // Position 0 is the Discover page.
        assertEquals(0, pager.getCurrentItem());
    }
}
