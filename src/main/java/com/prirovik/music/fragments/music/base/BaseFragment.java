/*
 * Base for fragments that load data only once their view exists and the user can see them, and
 * that stop preview playback when hidden or paused. onActivityCreated and setUserVisibleHint each
 * set one of the two flags and then call loadIfVisible. onDestroyView clears both flags and
 * dataLoaded, so the next view starts again with a first load. Subclasses supply the layout, the
 * loading and the view setup, and receive their presenter through bindPresenter.
 */
package com.prirovik.music.fragments.music.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prirovik.music.MusicActivity;

public abstract class BaseFragment<T extends MusicView2> extends Fragment implements PresenterBinder<T> {

    protected boolean viewCreated;
    protected boolean visible;
    protected T presenter;

    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        loadIfVisible();
        // Leaving the user's view stops any running preview, so a hidden page does not keep
        // playing.
        if (!isVisibleToUser && presenter != null) {
            presenter.stopPlayback();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the subclass for a presenter only while none is set, and does so before initView
        // builds the view.
        if (presenter == null) {
            bindPresenter(null);
        }
        initView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.stopPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        dataLoaded = false;
        super.onDestroyView();
    }

    private void loadIfVisible() {
        if (viewCreated && visible) {
            // The argument tells loadData whether a load already ran for this view: false the
            // first time, true on later visibility changes.
            loadData(dataLoaded);
            dataLoaded = true;
        }
    }

    protected MusicActivity getMusicActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof MusicActivity)) {
            return ((MusicActivity) activity);
        }
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void loadData(boolean dataLoaded);

    protected abstract void initView(View parent);
}
