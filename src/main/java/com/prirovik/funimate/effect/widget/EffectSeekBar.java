/*
 * Combines a horizontal strip of frame thumbnails, the EffectProgressView bars and a SeekBar, all
 * inflated from one layout. setRecordPresenter fills all three from the same EffectRecorder. After
 * that, progress values are in the same seconds unit as the bars.
 */
package com.prirovik.funimate.effect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.funimate.effect.adapter.PhotoAdapter;
import com.prirovik.funimate.effect.control.EffectRecorder;
import com.prirovik.slideshow.R;

public class EffectSeekBar extends FrameLayout {
    private RecyclerView photoList;
    private EffectProgressView progressView;
    private PhotoAdapter adapter;
    private SeekBar seekBar;

    public EffectSeekBar(Context context) {
        super(context);
        init();
    }

    public EffectSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initViews();
        initAdapter();
    }

    private void initViews() {
        // Inflates into this view, so the findViewById calls below find the layout's children.
        inflate(getContext(), R.layout.effect_seek_bar, this);
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        photoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        progressView = (EffectProgressView) findViewById(R.id.effect_view);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The thumb offset is taken from a dimension resource, so the thumb's inset is set in
        // resources and not in code.
        int thumbOffset = getResources().getDimensionPixelSize(R.dimen.seek_bar_margin);
        seekBar.setThumbOffset(thumbOffset);
    }

    private void initAdapter() {
        adapter = new PhotoAdapter(getContext());
        photoList.setAdapter(adapter);
    }

    /**
     * Passes the listener straight to the inner SeekBar, so user drags reach the caller directly.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    /**
     * Must run before progress is used. The max is set to the duration in seconds, so a progress
     * of 5 on a 10-second clip puts the thumb halfway, lined up with the bars.
     */
    public void setRecordPresenter(EffectRecorder recordPresenter) {
        adapter.setPhotos(recordPresenter.buildFrameList());
        progressView.setRecordPresenter(recordPresenter);
        seekBar.setMax(recordPresenter.getDurationSec());
    }

    /**
     * Also redraws the bars so a range growing during recording shows up; setProgress below only
     * moves the thumb.
     */
    public void setProgressAndRefresh(int progress) {
        seekBar.setProgress(progress);
        progressView.invalidate();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }
}
