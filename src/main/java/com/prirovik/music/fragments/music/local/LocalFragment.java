/*
 * Shows music found on the device. Once the view exists, loadData asks LocalPresenter to scan. The
 * presenter reports from a worker thread, so showMusics and loadMore switch to the UI thread. They
 * show either the list or an empty view whose button opens the discover page. Becoming visible
 * logs an event chosen by the activity's isEffect flag.
 */
package com.prirovik.music.fragments.music.local;

import android.view.View;

import com.prirovik.music.MusicActivity;
import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.adapter.LocalAdapter;
import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.BaseListFragment;
import com.prirovik.music.util.LogUtils;
import com.prirovik.music.widgets.MusicEmptyView;

import java.util.List;

public class LocalFragment extends BaseListFragment<LocalContract.Presenter> implements LocalContract.View2 {

    private MusicEmptyView emptyView;

    @Override
    protected BaseAdapter2 createAdapter() {
        return new LocalAdapter();
    }

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        emptyView = (MusicEmptyView) view.findViewById(R.id.music_empty);
        // Stays hidden until a scan comes back empty.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnDiscoverListener(new MusicEmptyView.OnDiscoverListener() {
            @Override
            public void onDiscover() {
                MusicActivity activity = getMusicActivity();
                if (activity != null) {
                    activity.showDiscover();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getMusicActivity() != null) {
                if (getMusicActivity().isEffect) {
                    LogUtils.log("homepage_effect_music_mymusic");
                } else {
                    LogUtils.log("homepage_slideshow_music_mymusic");
                }
            }
        }
    }

    @Override
    protected void loadData(boolean isCreateView) {
        // The base class runs first; the scan starts only with a bound presenter and after view
        // creation.
        super.loadData(isCreateView);
        // 加载本地音乐
        if (presenter == null) return;
        if (isCreateView) return;
        presenter.loadMusics(getContext());
    }

    @Override
    public void loadMore() {  // 加载不到音乐
        super.loadMore();
        // Views are not touched if the fragment is detached or has no activity.
        if (isDetached() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示空提示页
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showMusics(final List<Music> musics) {  // 加载到音乐
        // Called from the scanning thread with a non-empty scanner result.
        if (isDetached() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示音乐列表
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Only a LocalAdapter accepts the list; createAdapter supplies one.
                if (adapter != null && adapter instanceof LocalAdapter) {
                    ((LocalAdapter) adapter).setData(musics);
                }
            }
        });
    }

    @Override
    public void bindPresenter(LocalContract.Presenter presenter) {
        // Falls back to a LocalPresenter bound to this fragment when none is given.
        this.presenter = presenter == null ? new LocalPresenter(this) : presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_fragment_locale;
    }
}
