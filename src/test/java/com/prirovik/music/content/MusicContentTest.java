/*
 * Opens MusicContentActivity for the "happy" category with an explicit intent carrying "_id" and
 * "_name". It checks the screen's paging and its network-error path against the server from
 * MusicTesting.phone. The error test breaks host.music and clears ApiClient's static retrofit
 * field by reflection at each host change. It restores both in finally, so later tests get the
 * original host.
 */
package com.prirovik.music.content;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.music.MusicTesting;
import com.prirovik.music.R;
import com.prirovik.music.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicContentTest {

    private MusicContentActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicContentActivity.class)
                .putExtra("_name", "Happy").putExtra("_id", id);
        return Robolectric.buildActivity(MusicContentActivity.class, intent).setup().get();
    }

    @Test
    public void pagesTwentyTracksAndLoadsMoreAtTheEnd() throws Exception {
        MusicTesting.phone();
        MusicContentActivity activity = open("happy");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the server holds 25 "happy" tracks: 20, then the "loading more" footer
        waitUntil("first page", () -> count(list) == 21);
        // music_load is gone once the first page is in.
        assertEquals(View.GONE, activity.findViewById(R.id.music_load).getVisibility());

        // Position 20 is the footer after the first 20 tracks; reaching it loads the last 5, and
        // 20 + 5 = 25 rows with no footer left.
        list.smoothScrollToPosition(20);
        waitUntil("second page", () -> count(list) == 25);
    }

    @Test
    public void aNetworkErrorShowsReload() throws Exception {
        MusicTesting.phone();
        String host = System.getProperty("host.music");
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        // The new host makes the first load fail, which the wait on the error view expects.
        System.setProperty("host.music", "http://127.0.0.1:9/api/");
        try {
            MusicContentActivity activity = open("happy");
            View error = activity.findViewById(R.id.network_error);
            waitUntil("error view", () -> error.getVisibility() == View.VISIBLE);

            // Restores the real host before the reload so that the retry can succeed.
            retrofit.set(null, null);
            System.setProperty("host.music", host);
            error.findViewById(R.id.network_error_reload).performClick();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitUntil("tracks after reload", () -> count(list) == 21);
            // After a good reload the error view must no longer be shown.
            assertFalse(error.isShown());
        } finally {
            retrofit.set(null, null);
            System.setProperty("host.music", host);
        }
    }
}
