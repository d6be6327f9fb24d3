/*
 * Provides the shared search screen: a search box, a result list and three status views (loading,
 * network error, empty), while a presenter does the searching. onCreate inflates the layout, wires
 * the views, then lets the subclass supply its presenter through setPresenter and attaches it;
 * until then every listener skips a null presenter. The presenter reports back through
 * showResults, showNetworkError, showEmpty and showLoading, often from worker threads, so each
 * hops to the UI thread and makes one of the four views visible. Picking a track returns it to the
 * caller as an activity result.
 */
package com.prirovik.music.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.prirovik.music.adapter.search.BaseMusicAdapter;
import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.EndlessScrollListener;
import com.prirovik.music.util.UiThreadCallback;
import com.prirovik.music.widgets.MusicEmptyView;
import com.prirovik.music.widgets.MusicLoadView;
import com.prirovik.music.widgets.NetworkErrorView;

import java.util.List;

/**
 * Subclasses supply the hint, the adapter and, through setPresenter(null), a default presenter;
 * getLayoutId can be overridden, but that layout must contain every view id looked up in
 * initViews.
 */
public abstract class BaseSearchActivity extends AppCompatActivity implements SearchContract.View2 {
    protected SearchContract.Presenter presenter;
    protected RecyclerView recyclerView;
    protected NetworkErrorView networkErrorView;
    protected MusicLoadView loadView;
    protected MusicEmptyView emptyView;

    @SuppressWarnings("rawtypes")
    protected BaseMusicAdapter adapter;
    /**
     * Read from the "from" intent extra in initData, false when absent; startSearch is what puts
     * it there.
     */
    public boolean from;

    /**
     * Guards endless scrolling: set when a page load is requested and cleared by every view
     * callback, so scroll events before the presenter answers don't request the same page again.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null; initViews in turn runs before initData, so the listeners exist before the
        // presenter attaches and starts posting results.
        setContentView(getLayoutId());
        initViews();
        initData();
        StatusBarCompat.setStatusBarColor(this, ResourcesCompat.getColor(getResources(), R.color.white_color, getTheme()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != presenter) {
            // Stops any preview so audio does not keep playing once the screen leaves the
            // foreground.
            presenter.stopPlaying();
        }
    }

    protected int getLayoutId() {
        return R.layout.music_activity_search;
    }

    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText searchEditText = (EditText) findViewById(R.id.search_et);
        final ImageView clearView = (ImageView) findViewById(R.id.search_clear_iv);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                if (presenter != null) {
                    presenter.clearKeyword();
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text.
                if (TextUtils.isEmpty(s)) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only the search key, triggers a search; an empty box just
                // hides the keyboard, and returning true consumes the action.
                String keyword = searchEditText.getText().toString();
                hideKeyboard();
                if (!TextUtils.isEmpty(keyword) && presenter != null) {
                    presenter.search(keyword);
                }
                return true;
            }
        });
        // Subclasses return 0 to keep the layout's own hint.
        if (getHintRes() != 0) {
            searchEditText.setHint(getHintRes());
        }

        recyclerView = findViewById(R.id.recycler_view);
        networkErrorView = findViewById(R.id.network_error);
        loadView = findViewById(R.id.music_load);
        emptyView = findViewById(R.id.music_empty);

        networkErrorView.setOnReloadListener(new NetworkErrorView.ReloadListener() {
            @Override
            public void onReload() {
                if (presenter != null) {
                    presenter.reload();
                }
            }
        });
        emptyView.setDiscoverVisible(View.GONE);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (!loading && presenter != null) {
                    loading = true;
                    presenter.loadMore();
                }
            }
        });
        // A null adapter leaves the list without an adapter, and none of the item listeners below
        // are wired.
        adapter = createAdapter();
        if (adapter != null) {
            adapter.setOnKeywordClickListener(new BaseAdapter2.OnKeywordClickListener() {
                @Override
                public void onKeywordClick(String keyword) {
                    // Tapping a history keyword fills the box, puts the cursor at its end and
                    // searches right away, as if the user had typed it.
                    searchEditText.setText(keyword);
                    if (searchEditText.length() > 0) {
                        searchEditText.setSelection(searchEditText.length());
                    }
                    hideKeyboard();
                    if (presenter != null) {
                        presenter.search(keyword);
                    }
                }
            });
            adapter.setOnMusicClickListener(new MusicClickListener() {
                @Override
                public void onMusicClick(Music music) {
                    // Music.isPlay decides the toggle: a playing item is stopped, any other starts
                    // a preview whose state listener is built from this adapter and activity.
                    if (music.isPlay()) {
                        if (presenter != null) {
                            presenter.stopPlaying();
                        }
                    } else {
                        if (presenter != null) {
                            presenter.playMusic(music, new UiThreadCallback(adapter, BaseSearchActivity.this));
                        }
                    }
                }
            });
            adapter.setOnKeywordSaveListener(new BaseMusicAdapter.OnKeywordSaveListener() {
                @Override
                public void onKeywordSave(String keyword) {
                    if (presenter != null) {
                        presenter.saveKeyword(keyword);
                    }
                }
            });
            // A plain item tap selects the track, possibly after confirmation, and ends the
            // screen.
            adapter.setOnItemClickListener(new BaseAdapter2.ItemClickListener() {
                @Override
                public void onItemClick(Music music) {
                    selectMusic(music);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    protected void initData() {
        // Passing null asks the subclass for its default presenter; attach then gets this activity
        // as its Context and begins loading the keyword history.
        setPresenter(null);
        if (presenter != null) {
            presenter.attach(this);
        }
        from = getIntent().getBooleanExtra("from", false);
    }



    @Override
    public void showResults(final List results) {
        BaseSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                recyclerView.setVisibility(View.VISIBLE);
                networkErrorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setData(results);
                }
            }
        });
    }

    @Override
    public void showNetworkError() {
        BaseSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                recyclerView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showEmpty() {
        BaseSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                recyclerView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showLoading() {
        BaseSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing loading here too means a reload or new search re-enables endless
                // scrolling.
                loading = false;
                recyclerView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected abstract int getHintRes();

    protected abstract BaseMusicAdapter createAdapter();

    protected void selectMusic(final Music music) {
        // MusicActivity.needConfirm decides whether a confirmation dialog comes first; if the
        // dialog factory returns null, nothing happens and the screen stays open.
        if (!MusicActivity.needConfirm) {
            returnResult(music);
            return;
        }
        Dialog dialog = MusicDialogs.createConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(music);
            }
        });
        if (dialog != null){
            dialog.show();
        }
    }

    private void returnResult(Music music) {
        // The caller gets the chosen track under the "MUSIC" extra together with RESULT_OK.
        Intent result = new Intent();
        result.putExtra("MUSIC", music);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * type 0 opens the online search, 1 the downloaded-music search and any other value the local
     * search; all three use request code 0x64 and forward from as the "from" extra.
     */
    public static void startSearch(Activity activity, int type, boolean from) {
        if (type == 0) {
            Intent intent = new Intent(activity, DiscoverSearchActivity.class);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 0x64);
        } else if (type == 1) {
            Intent intent = new Intent(activity, DownloadSearchActivity.class);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 0x64);
        } else {
            Intent intent = new Intent(activity, LocalSearchActivity.class);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 0x64);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Any view's window token identifies this window; recyclerView is used because it is set
        // once initViews has run.
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
    }
}
