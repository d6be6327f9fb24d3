/*
 * Contract for the on-device music screen: the presenter scans for tracks using a Context, and the
 * view shows them or falls back to its empty state.
 */
package com.prirovik.music.fragments.music.local;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.MusicListView;
import com.prirovik.music.fragments.music.base.MusicPresenter;

import java.util.List;

public interface LocalContract {

    interface Presenter extends MusicPresenter {
        // 加载本地音乐
        void loadMusics(Context context);
    }

    interface View2 extends MusicListView<Presenter> {
        //加载本地音乐列表
        void showMusics(List<Music> musics);
    }
}
