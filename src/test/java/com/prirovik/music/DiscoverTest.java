/*
 * Drives the Discover page of MusicActivity under Robolectric against the server started by
 * MusicTesting.phone. The page fragment is found by the ViewPager tag "android:switcher:<pager
 * id>:<position>". Every test starts from the ten rows the setup waits for: three category
 * headers, each followed by its tracks. Tests click rows, play buttons and tabs, then read the
 * started intents through the activity shadow or poll the views with waitUntil, which also runs
 * the main looper.
 */
package com.prirovik.music;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.row;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.music.content.MusicContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private MusicActivity activity;
    private RecyclerView list;

    @Before
    public void openPicker() throws Exception {
        MusicTesting.phone();
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        list = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":0")
                .getView().findViewById(R.id.recycler_view);
        // music.json: Happy (3 tracks), Calm (2), Epic (2)
        waitUntil("discover rows", () -> count(list) == 10);
    }

    @Test
    public void aCategoryHeaderOpensItsTracks() {
        // With three headers and seven tracks, the rows run Happy at 0 with tracks 1 to 3, Calm at
        // 4 with 5 and 6, and Epic at 7 with 8 and 9, so row 4 is Calm's header.
        TextView header = row(list, 4).findViewById(R.id.discover_name);
        assertEquals("Calm", header.getText().toString());
        row(list, 4).performClick();

        // The header click launches MusicContentActivity for a result with request code 100,
        // passing the category's lowercase id in "_id" and its display name in "_name".
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MusicContentActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        assertEquals("calm", next.intent.getStringExtra("_id"));
        assertEquals("Calm", next.intent.getStringExtra("_name"));
    }

    @Test
    public void previewPlaysOneTrackAtATime() {
        // Gives every media source a 3000 ms duration and no preparation delay, so the shadow
        // player can prepare each preview.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(list, 1).findViewById(R.id.music_play).performClick();
        waitUntil("first track playing", () -> playing(1));

        // Starting a second preview must stop the first, so row 1 turns back to the play icon.
        row(list, 2).findViewById(R.id.music_play).performClick();
        waitUntil("second track playing", () -> playing(2));
        assertFalse(playing(1));

        // A second click on the playing row stops it, leaving no row playing.
        row(list, 2).findViewById(R.id.music_play).performClick();
        waitUntil("preview stopped", () -> !playing(2));
        assertFalse(playing(1));
    }

    /**
     * A row counts as playing when its button shows the pause icon; the assertion also requires
     * the name view's selected state to agree, so every poll checks both views.
     */
    private boolean playing(int position) {
        ImageView play = row(list, position).findViewById(R.id.music_play);
        boolean pauseShown = shadowOf(play.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause;
        assertEquals(pauseShown, row(list, position).findViewById(R.id.music_name).isSelected());
        return pauseShown;
    }

    @Test
    public void discoverRowsComeBackAfterAnotherTabWasShown() {
        activity.findViewById(R.id.music_tab_local).performClick();
        // Showing the third tab drops the first page's view, so the test waits for that view to be
        // null before going back.
        waitUntil("discover page dropped", () -> discoverPage().getView() == null);
        activity.findViewById(R.id.music_tab_discover).performClick();
        // The page's view is rebuilt, so its RecyclerView is looked up again instead of reusing
        // the old list.
        RecyclerView again = discoverPage().getView().findViewById(R.id.recycler_view);
        waitUntil("discover rows again", () -> count(again) == 10);
    }

    private androidx.fragment.app.Fragment discoverPage() {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":0");
    }

    @Test
    public void searchOpensTheSearchOfTheCurrentTab() {
        activity.findViewById(R.id.music_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prirovik.music.search.DiscoverSearchActivity", search.getComponent().getClassName());
        // The search screen opened depends on the current tab, and that tab stays Discover after
        // the click.
        assertTrue(activity.findViewById(R.id.music_tab_discover).isSelected());
    }
}
