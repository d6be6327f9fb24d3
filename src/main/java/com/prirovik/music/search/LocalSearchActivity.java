package com.prirovik.music.search;

import com.prirovik.music.R;
import com.prirovik.music.adapter.search.BaseMusicAdapter;
import com.prirovik.music.adapter.search.LocalMusicAdapter;

/**
 * Device music search. setPresenter(null) builds a LocalSearchPresenter.
 */
public class LocalSearchActivity extends BaseSearchActivity {

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter == null ? new LocalSearchPresenter(this) : presenter;
    }

    @Override
    protected int getHintRes() {
        return R.string.music_search_my;
    }

    @Override
    protected BaseMusicAdapter createAdapter() {
        return new LocalMusicAdapter();
    }
}
