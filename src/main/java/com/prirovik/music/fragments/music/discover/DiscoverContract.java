/*
 * Pairs the discover screen's presenter, which loads its catalogue from an Activity, with a list
 * view that receives the flattened rows.
 */
package com.prirovik.music.fragments.music.discover;

import android.app.Activity;

import com.prirovik.music.fragments.music.base.MusicListView;
import com.prirovik.music.fragments.music.base.MusicPresenter;

import java.util.List;

public interface DiscoverContract {

    interface Presenter extends MusicPresenter {
        void loadDiscover(Activity activity);
    }

    interface View2 extends MusicListView<Presenter> {
        void showData(List<Object> list);
    }
}
