/*
 * Contract for the downloaded-music screen: the presenter loads and deletes stored tracks, and the
 * view either shows the list or, through loadMore, its empty state.
 */
package com.prirovik.music.fragments.music.dowload;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.MusicPresenter;
import com.prirovik.music.fragments.music.base.PresenterBinder;

import java.util.List;

public interface DownloadContract {

    /**
     * deleteMusic takes an index into the presenter's most recently loaded list.
     */
    interface Presenter extends MusicPresenter {
        // 加载云音乐
        void loadMusics(final Context context);

        // 删除音乐
        void deleteMusic(int position);
    }

    interface View2 extends PresenterBinder<DownloadContract.Presenter> {
        //加载云音乐列表
        void showMusics(List<Music> musics);

        // 加载不到音乐
        void loadMore();
    }
}
