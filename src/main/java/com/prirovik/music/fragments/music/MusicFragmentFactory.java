/*
 * Maps a position to a new fragment: 0 gives DiscoverFragment, 1 gives DownloadFragment, and any
 * other value, including negatives or numbers above 2, gives LocalFragment.
 */
package com.prirovik.music.fragments.music;

import com.prirovik.music.fragments.music.base.BaseFragment;
import com.prirovik.music.fragments.music.discover.DiscoverFragment;
import com.prirovik.music.fragments.music.dowload.DownloadFragment;
import com.prirovik.music.fragments.music.local.LocalFragment;

public class MusicFragmentFactory {

    public static BaseFragment create(int position) {
        if (position == 0) {
            return DiscoverFragment.newInstance();
        } else if (position == 1) {
            return DownloadFragment.newInstance();
        } else {
            return LocalFragment.newInstance();
        }
    }

}
