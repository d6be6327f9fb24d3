/*
 * Online search screen: it plugs OnlineSearchPresenter, an OnlineMusicAdapter and the discover
 * hint into the shared search activity.
 */
package com.prirovik.music.search;

import com.prirovik.music.R;
import com.prirovik.music.adapter.search.BaseMusicAdapter;
import com.prirovik.music.adapter.search.OnlineMusicAdapter;

public class DiscoverSearchActivity extends BaseSearchActivity {

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        // An injected presenter wins; null, as passed from initData, gets the default.
        this.presenter = presenter == null ? new OnlineSearchPresenter(this) : presenter;
    }

    @Override
    protected int getHintRes() {
        return R.string.music_search_discover;
    }

    @Override
    protected BaseMusicAdapter createAdapter() {
        return new OnlineMusicAdapter();
    }
}
