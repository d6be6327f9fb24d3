/*
 * Shows a paged list of music for one category named by intent extras and returns the chosen Music
 * to the launching activity as a result. onCreate wires the views, then loadData creates a
 * MusicListPresenter and asks it to load. The presenter answers through the MusicContentView
 * methods, which switch between the loading, error and list views. The loadingMore flag is shared
 * between the scroll listener and those callbacks, so a new load-more request is sent only after
 * the previous one has been answered. Preview playback goes through the presenter and is stopped
 * in onPause.
 */
package com.prirovik.music.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.prirovik.music.MusicActivity;
import com.prirovik.music.MusicClickListener;
import com.prirovik.music.MusicDialogs;
import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.adapter.MusicAdapter;
import com.prirovik.music.beans.EmptyBeans;
import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.EndlessScrollListener;
import com.prirovik.music.util.UiThreadCallback;
import com.prirovik.music.widgets.MusicLoadView;
import com.prirovik.music.widgets.NetworkErrorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示某一主题下的音乐列表
 */
public class MusicContentActivity extends AppCompatActivity implements MusicContentContract.MusicContentView {

    private TextView titleView;

    private MusicLoadView loadView;
    private NetworkErrorView errorView;
    private RecyclerView recyclerView;

    private MusicAdapter adapter;

    private MusicContentContract.MusicContentPresenter presenter;

    /**
     * Set when the scroll listener asks for more and cleared by showMusics, showError and
     * showEmpty, so repeated scroll triggers are ignored until the presenter reports back.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_content);
        initViews();
        // Must follow initViews, because loadData writes the title into titleView and the
        // presenter's first callback touches the other views.
        loadData();
        StatusBarCompat.setStatusBarColor(this, ResourcesCompat.getColor(getResources(), R.color.white_color, getTheme()));
    }

    private void initViews() {
        titleView = findViewById(R.id.music_title);
        findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        errorView = findViewById(R.id.network_error);
        // Hidden at start; only showError makes it visible, and showMusics or showLoading hide it
        // again.
        errorView.setVisibility(View.GONE);
        loadView = findViewById(R.id.music_load);

        adapter = new MusicAdapter();
        // The play control toggles a preview: an item already playing stops the presenter's
        // player, and any other item is played with a UiThreadCallback that receives the player's
        // state changes.
        adapter.setOnMusicClickListener(new MusicClickListener() {
            @Override
            public void onMusicClick(Music music) {
                if (music == null) {
                    return;
                }

                if (music.isPlay()) {
                    if (presenter != null) {
                        presenter.stop();
                    }
                } else {
                    if (presenter != null) {
                        presenter.play(music, new UiThreadCallback(adapter, MusicContentActivity.this));
                    }
                }
            }
        });

        // Tapping a row, rather than its play control, picks that music as the result of this
        // screen.
        adapter.setOnItemClickListener(new BaseAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(Music music) {
                if (music != null) {
                    selectMusic(music);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Retrying after an error calls refresh, which clears the list and fetches the first page
        // again.
        errorView.setOnReloadListener(new NetworkErrorView.ReloadListener() {
            @Override
            public void onReload() {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });

        // The flag is set before calling loadMore, so a burst of scroll events near the end sends
        // at most one request.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (!loadingMore) {
                    loadingMore = true;
                    if (presenter != null) {
                        presenter.loadMore();
                    }
                }
            }
        });
    }

    private void selectMusic(final Music music) {
        // The static MusicActivity.needConfirm decides whether a confirmation dialog is shown
        // first; in that case returnResult runs only from the dialog's click listener, and if no
        // dialog is created nothing is returned and the screen stays open.
        if (MusicActivity.needConfirm) {
            Dialog dialog = MusicDialogs.createConfirmDialog(MusicContentActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(music);
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } else {
            returnResult(music);
        }
    }

    private void returnResult(Music music) {
        Intent data = new Intent();
        // The Music goes back under the "MUSIC" key with RESULT_OK, and the screen closes; the
        // caller receives it in onActivityResult for request code 100 used by start.
        data.putExtra("MUSIC", music);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loadData() {
        // The "_name" and "_id" extras are the ones written by start; the id is passed to the
        // presenter as is, even when null.
        String name = getIntent().getStringExtra("_name");
        titleView.setText(name);
        String id = getIntent().getStringExtra("_id");

        presenter = new MusicListPresenter(this);
        presenter.load(id);
    }

    @Override
    public void showMusics(final List<Music> musics, final boolean hasMore) {
        // Posted with runOnUiThread so the view changes happen on the main thread whichever thread
        // the presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                recyclerView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);

                // The presenter passes its list of every page fetched so far, so setData replaces
                // the adapter contents with the whole list, not only the newest page.
                List<Object> newData = new ArrayList<>();
                newData.addAll(musics);
                if (!hasMore) {
                    newData.add(new EmptyBeans());
                }
                adapter.setData(newData);
            }
        });
    }

    @Override
    public void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag here lets a later scroll retry the load-more request that
                // failed.
                loadingMore = false;
                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showEmpty() {
        // Only the flag is cleared; the visible views are left as they were.
        loadingMore = false;
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Launched for a result with request code 100, carrying the title and category id that
     * loadData reads back.
     */
    public static void start(Activity activity, String name, String id) {
        Intent intent = new Intent(activity, MusicContentActivity.class);
        intent.putExtra("_name", name);
        intent.putExtra("_id", id);
        activity.startActivityForResult(intent, 100);
    }
}
