/*
 * Registers one audio file on the device through Device and opens the picker's Local tab at pager
 * position 2. It then checks that tapping the single row finishes the picker with RESULT_OK and a
 * Music extra under "MUSIC".
 */
package com.prirovik.music;

import static com.prirovik.music.MusicTesting.count;
import static com.prirovik.music.MusicTesting.row;
import static com.prirovik.music.MusicTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.device.Device;
import com.prirovik.music.beans.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {

    @Test
    public void aSongOnTheDeviceIsListedAndReturnedAsItsFile() throws Exception {
        StubServer server = MusicTesting.phone();
        Device.install();
        // putAudio returns the file it registered, and the result must carry that file's path.
        File song = Device.putAudio(new File(server.data, "music/calm/Evening Tea.mp3"), "Evening Tea", 3000);

        MusicActivity picker = Robolectric.buildActivity(MusicActivity.class).setup().get();
        picker.findViewById(R.id.music_tab_local).performClick();
        RecyclerView list = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":2")
                .getView().findViewById(R.id.recycler_view);
        waitUntil("local row", () -> count(list) == 1);

        row(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Music music = shadowOf(picker).getResultIntent().getParcelableExtra("MUSIC");
        assertEquals("Evening Tea", music.getName());
        // A local song is returned by path: its download URL is the file's absolute path, not a
        // server URL.
        assertEquals(song.getAbsolutePath(), music.getDownloadUrl());
    }
}
