/*
 * Lists downloaded tracks with swipe-to-delete. initView builds the empty view, the right-side
 * delete menu and a DownloadAdapter, which replaces the null returned by createAdapter. loadData
 * asks DownloadPresenter to read the store. The presenter calls back from a worker thread, so
 * showMusics and loadMore switch to the UI thread before toggling between the list and the empty
 * view. The play control toggles playback through the presenter, and tapping a row passes the
 * track to the activity.
 */
package com.prirovik.music.fragments.music.dowload;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.prirovik.music.MusicActivity;
import com.prirovik.music.MusicClickListener;
import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.adapter.DownloadAdapter;
import com.prirovik.music.beans.Music;
import com.prirovik.music.fragments.music.base.BaseListFragment;
import com.prirovik.music.util.UiThreadCallback;
import com.prirovik.music.widgets.MusicEmptyView;

import java.util.List;

public class DownloadFragment extends BaseListFragment<DownloadContract.Presenter> implements DownloadContract.View2 {

    private MusicEmptyView emptyView;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    protected void loadData(boolean isCreateView) {
        // 加载本地云音乐
        if (presenter == null) return;
        // Skipped during view creation; the store is queried on a later loadData call.
        if (isCreateView) return;
        presenter.loadMusics(getContext());
    }

    @Override
    protected BaseAdapter2 createAdapter() {
        // No adapter here: initView creates and wires the DownloadAdapter itself.
        return null;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyView = (MusicEmptyView) view.findViewById(R.id.music_empty);
        emptyView.setOnDiscoverListener(new MusicEmptyView.OnDiscoverListener() {
            @Override
            public void onDiscover() {
                MusicActivity activity = getMusicActivity();
                // A detached fragment or a missing activity makes the discover button do nothing.
                if (isDetached() || activity == null) return;
                activity.showDiscover();
            }
        });
        // 左滑删除
        if (recyclerView instanceof SwipeRecyclerView) {
            final SwipeRecyclerView recyclerView = (SwipeRecyclerView) this.recyclerView;
            SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
                    // Every row gets one delete item on its right menu, 94 by 76 dp, with a red
                    // background and white text.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext()); // 各种文字和图标属性设置。
                    deleteItem.setWidth(dpToPx(94));
                    deleteItem.setHeight(dpToPx(76));
                    deleteItem.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.music_red2, null));
                    deleteItem.setTextSize(16);
                    deleteItem.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_color, null));
                    deleteItem.setText(R.string.music_remove);
                    rightMenu.addMenuItem(deleteItem);
                }
            };
            recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    // Closes the menu first, then stops playback and removes the entry. The
                    // adapter position is used by the presenter as an index into its loaded list,
                    // so that list and the shown rows must match in order.
                    menuBridge.closeMenu();
                    if (presenter != null) {
                        presenter.stopPlayback(); // 停止播放
                        presenter.deleteMusic(adapterPosition);
                    }
                }
            };
            recyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        }

        // The adapter is created and wired here and attached only after the swipe menu setup
        // above.
        adapter = new DownloadAdapter();
        adapter.setOnMusicClickListener(new MusicClickListener() {
            @Override
            public void onMusicClick(Music music) {
                // A playing track is stopped; otherwise it is played with a UiThreadCallback built
                // from this adapter and the activity.
                if (music.isPlay()) presenter.stopPlayback(); // 停止播放
                else presenter.playMusic(music, new UiThreadCallback(adapter, getActivity()));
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

    @Override
    public void loadMore() {  // 加载不到音乐
        super.loadMore();
        // Returns without touching views if the fragment is detached or has no activity.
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
        // Same guard; musics is the presenter's own list, handed to the adapter on the UI thread.
        if (isDetached() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示音乐列表
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter != null && adapter instanceof DownloadAdapter) {
                    ((DownloadAdapter) adapter).setData(musics);
                }
            }
        });
    }

    @Override
    public void bindPresenter(DownloadContract.Presenter presenter) {
        // With no presenter given, a DownloadPresenter bound to this fragment is created.
        this.presenter = presenter == null ? new DownloadPresenter(this) : presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_fragment_download;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 94 dp at density 2.75 is
        // 258.5, plus 0.5 gives 259 px; 76 dp gives 209, plus 0.5 is 209.5, cast to 209.
        return (int) (dpValue * scale + 0.5);
    }
}
