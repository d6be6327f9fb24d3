/*
 * Shows the discover catalogue in a list. bindPresenter falls back to a DiscoverPresenter built on
 * this fragment. loadData asks that presenter to load unless the call comes from view creation.
 * The presenter hands the finished rows back through showData on the main thread. Becoming visible
 * logs an event, and hide or show changes redraw the adapter.
 */
package com.prirovik.music.fragments.music.discover;

import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.adapter.DiscoverAdapter;
import com.prirovik.music.fragments.music.base.BaseListFragment;
import com.prirovik.music.util.LogUtils;

import java.util.List;

public class DiscoverFragment extends BaseListFragment<DiscoverContract.Presenter> implements DiscoverContract.View2 {

    @Override
    protected BaseAdapter2 createAdapter() {
        return new DiscoverAdapter();
    }

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public void loadMore() {
        super.loadMore();
    }

    @Override
    public void bindPresenter(DiscoverContract.Presenter presenter) {
        // A null argument means a default presenter tied to this fragment; a given presenter is
        // kept as is.
        this.presenter = presenter == null ? new DiscoverPresenter(this) : presenter;
    }

    @Override
    public void showData(List<Object> list) {
        // A null or empty result is ignored, so rows already in the adapter stay on screen.
        if (list != null && !list.isEmpty()) {
            adapter.setData(list);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getMusicActivity() != null) {
                // The logged event name depends on the activity's isEffect flag.
                if (getMusicActivity().isEffect) {
                    LogUtils.log("homepage_effect_music_discover");
                } else {
                    LogUtils.log("homepage_slideshow_music_discover");
                }
            }
        }
    }

    @Override
    protected void loadData(boolean isCreateView) {
        // During view creation, or with no presenter, only the existing rows are redrawn; loading
        // waits for a later call.
        if (isCreateView || presenter == null) {
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            presenter.loadDiscover(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
