/*
 * Base for list fragments that show tracks in a RecyclerView from the shared recycler layout.
 * Adapter taps either toggle preview playback through the presenter or hand the track to the
 * hosting MusicActivity. Scrolling to the end asks the presenter for the next page. The loading
 * flag is set when such a request starts, and while it is true onLoadMore returns early.
 * Subclasses supply the adapter.
 */
package com.prirovik.music.fragments.music.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.music.MusicClickListener;
import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.beans.Music;
import com.prirovik.music.util.UiThreadCallback;

public abstract class BaseListFragment<T extends MusicPresenter> extends BaseFragment<T> implements MusicListView<T> {

    protected RecyclerView recyclerView;
    protected boolean loading;
    protected BaseAdapter2 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler;
    }

    @Override
    protected void loadData(boolean dataLoaded) {
        // Only on the first load for a view, and only if no presenter exists yet, is a presenter
        // bound; later loads keep the existing one.
        if (!dataLoaded && presenter == null) {
            bindPresenter(null);
        }
    }

    @Override
    protected void initView(View parent) {
        recyclerView = parent.findViewById(R.id.recycler_view);

        adapter = createAdapter();
        if (adapter != null) {
            adapter.setOnMusicClickListener(new MusicClickListener() {
                @Override
                public void onMusicClick(Music music) {
                    if (music == null) {
                        return;
                    }
                    // A tap on a playing track stops it. A tap on any other track starts its
                    // preview, with a callback that refreshes this adapter on the UI thread.
                    if (music.isPlay()) {
                        if (presenter != null) {
                            presenter.stopPlayback();
                        }
                    } else {
                        if (presenter != null) {
                            presenter.playMusic(music, new UiThreadCallback(adapter, getActivity()));
                        }
                    }
                }
            });
            adapter.setOnItemClickListener(new BaseAdapter2.ItemClickListener() {
                @Override
                public void onItemClick(Music music) {
                    if (music != null && getMusicActivity() != null) {
                        getMusicActivity().selectMusic(music);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore() {
                // Keeps repeated end-of-list events from starting several page loads.
                if (BaseListFragment.this.loading) {
                    return;
                }

                loading = true;

                if (presenter != null) {
                   ((MusicPresenter) presenter).loadNextPage();
                }
            }
        });
    }

    protected abstract BaseAdapter2 createAdapter();

    @Override
    public void loadMore() {

    }
}
