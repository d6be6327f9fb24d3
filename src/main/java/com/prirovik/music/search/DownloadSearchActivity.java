/*
 * Searches downloaded music, adding a second list so found tracks can be swiped to delete them.
 * The inherited plain list shows only keyword history, while a SwipeRecyclerView with its own
 * DownloadAdapter shows the matching downloads; showResults picks the list by the element type of
 * the results. Swipe deletes go to DownloadSearchPresenter by position, which removes the entry
 * and file and searches again. Each status override first runs the base version and then hides the
 * swipe list, both posted to the UI thread in that order.
 */
package com.prirovik.music.search;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.prirovik.music.MusicClickListener;
import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.adapter.DownloadAdapter;
import com.prirovik.music.adapter.search.BaseMusicAdapter;
import com.prirovik.music.adapter.search.DownloadMusicAdapter;
import com.prirovik.music.adapter.search.SearchViewHolder;
import com.prirovik.music.beans.Music;
import com.prirovik.music.util.UiThreadCallback;

import java.util.List;

public class DownloadSearchActivity extends BaseSearchActivity {
    private SwipeRecyclerView swipeRecyclerView;
    private DownloadAdapter downloadAdapter;

    @Override
    protected void initViews() {
        super.initViews();

        swipeRecyclerView = findViewById(R.id.swipe_recycler_view);
        // Every row gets one right-side menu with a single remove action sized 94 by 76 dp.
        swipeRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(DownloadSearchActivity.this);
                // 94 dp becomes 188 px at density 2.0, since 94 * 2.0 + 0.5 = 188.5 truncates to
                // 188.
                deleteItem.setWidth(dpToPx(94));
                deleteItem.setHeight(dpToPx(76));
                deleteItem.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                        R.color.music_red2, null));
                deleteItem.setTextSize(16);
                deleteItem.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                deleteItem.setText(R.string.music_remove);
                rightMenu.addMenuItem(deleteItem);
            }
        });
        swipeRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The position indexes the presenter's copy of the last search results, the same
                // list the swipe list shows; the cast needs a DownloadSearchPresenter, which
                // setPresenter supplies when given null, and playback is stopped since the deleted
                // track may be the one previewing.
                menuBridge.closeMenu();
                if (presenter != null) {
                    ((DownloadSearchPresenter) presenter).deleteMusic(adapterPosition);
                    presenter.stopPlaying();
                }
            }
        });

        downloadAdapter = new DownloadAdapter();
        downloadAdapter.setOnMusicClickListener(new MusicClickListener() {
            @Override
            public void onMusicClick(Music music) {
                // Null items are ignored before the same play/stop toggle the base adapter uses.
                if (music == null) {
                    return;
                }
                if (music.isPlay()) {
                    if (presenter != null) {
                        presenter.stopPlaying();
                    }
                } else {
                    if (presenter != null) {
                        presenter.playMusic(music,
                                new UiThreadCallback(downloadAdapter,
                                        DownloadSearchActivity.this));
                    }
                }
            }
        });
        downloadAdapter.setOnItemClickListener(new BaseAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(Music music) {
                selectMusic(music);
            }
        });

        // This list is wired separately from the base adapter, so base listeners such as keyword
        // clicks do not apply to it.
        swipeRecyclerView.setAdapter(downloadAdapter);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter == null ? new DownloadSearchPresenter(this) : presenter;
    }

    @Override
    protected int getHintRes() {
        return R.string.music_search_download;
    }

    @Override
    protected BaseMusicAdapter<SearchViewHolder> createAdapter() {
        return new DownloadMusicAdapter();
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold both recycler_view and swipe_recycler_view along with the status
        // views the base looks up.
        return R.layout.activity_download_search;
    }

    @Override
    public void showResults(final List results) {
        DownloadSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything is hidden first, so a null or empty result leaves the screen blank
                // rather than showing the empty view.
                swipeRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (results != null && !results.isEmpty()) {
                    // Keyword history goes to the plain list, downloaded music to the swipe list
                    if (results.get(0) instanceof String) {
                        adapter.setData(results);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        downloadAdapter.setData(results);
                        swipeRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showNetworkError() {
        // The base runnable is posted first, so on the UI thread it runs before the one that hides
        // the swipe list.
        super.showNetworkError();
        DownloadSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRecyclerView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        DownloadSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        super.showLoading();
        DownloadSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of down.
        return (int) (dp * density + 0.5);
    }
}
