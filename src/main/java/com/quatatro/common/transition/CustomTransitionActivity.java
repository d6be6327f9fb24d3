/*
 * Screen for editing the transition played between each photo and the next in a slideshow. The
 * photo strip picks a slot, position, which indexes both the photo list from the intent and the
 * transition list shared by TransitionRepository. The transition strip, the per-type radio
 * containers and the seek bar then replace that slot's TransitionItem or change its variant or
 * duration in place. After each edit restartRecording stops the preview, wraps a MockRecorder
 * drawing into recorderView in a fresh LayeredRecorder and plays the layer for photos position and
 * position+1. Leaving the screen returns RESULT_OK with a flag saying whether anything was
 * touched.
 */
package com.quatatro.common.transition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quatatro.common.BaseAppCompatActivity;
import com.quatatro.common.DensityUtil;
import com.quatatro.common.R;
import com.quatatro.common.dialog.TutorialLauncher;
import com.quatatro.common.transition.effect.NoneTransition;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;
import com.quatatro.common.ui.HorizontalLayoutManager;
import com.quatatro.common.ui.MainRelativeLayout;
import com.quatatro.common.ui.RadioContainer;
import com.quatatro.common.ui.SpacingItemDecoration;
import com.prirovik.videorecorder.bitmaprecorder.LayeredRecorder;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.mock.AbstractMockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;
import com.prirovik.videorecorder.bitmaprecorder.source.PhotoBitmapRenderer;
import com.prirovik.videorecorder.bitmaprecorder.source.StringBitmapSource;
import com.prirovik.videorecorder.bitmaprecorder.source.photo.PhotoSourceFactory;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.DeviceSupport;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

public class CustomTransitionActivity extends BaseAppCompatActivity {

    private MockRecorderView recorderView;
    private RecyclerView photoRv;
    private RecyclerView transitionRv;
    private AppCompatSeekBar lengthSeekBar;
    private LinearLayout lengthLayout;
    private TextView lengthText;
    private TransitionListAdapter transitionAdapter;
    private PhotoSourceFactory transitionSource;
    /**
     * The repository's own list, not a copy, so every replacement and setting made here is seen by
     * other holders of that list; index i is the transition from photo i to photo i+1.
     */
    private List<TransitionItem> transitions;
    private ArrayList<Photo> photos;

    private AbstractMockRecorder recorder;
    private SlideshowAdapter photoAdapter;
    /**
     * Index of the selected photo and also of the transition being edited; every handler reads it,
     * so it must be set before the views are refreshed.
     */
    private int position;
    /**
     * Set by any touch on the controls, even one that ends on the old value, and sent back by
     * setResultChanged.
     */
    private boolean transitionChanged = false;

    private View seekbarLayout;
    private LinearLayout controlLayout;
    private View applyAllTips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceSupport.isPve()) {
            logEvent("pve_transition_visit");
        }else {
            logEvent("slideshow_transition_visit");
        }
        setContentView(R.layout.activity_custom_transition);
        setBackgroundRes(R.color.bg);
        // initViews must run first, because loadIntentData reads transitions and the adapters that
        // initViews creates.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        applyAllTips = findViewById(R.id.apply_all_tips_layout);
        ((ImageView) findViewById(R.id.tech_use_iv)).setOnClickListener(this::onTutorialClick);

        findViewById(R.id.effect_iv).setOnClickListener(this::onDoneClick);
        findViewById(R.id.apply_all_iv).setOnClickListener(this::onApplyAllClick);
        findViewById(R.id.apply_all_layout).setOnClickListener(this::onApplyAllBubbleClick);
        applyAllTips.setOnClickListener(this::hideApplyAllTips);

        controlLayout = (LinearLayout) findViewById(R.id.transition_control_layout);
        recorderView = (MockRecorderView) findViewById(R.id.main_iv);


        setupTransitionList();
        setupPhotoList();

        setupLengthSeekBar();
    }

    private void onTutorialClick(View view) {
        if (DeviceSupport.isPve()){
            logEvent("pve_transition_tutorial");
        }else {
            logEvent("slideshow_transition_tutorial");
        }
        TutorialLauncher.launch(this);
    }

    private void onDoneClick(View view) {
        if (DeviceSupport.isPve()){
            logEvent("pve_transition_done");
        }else {
            logEvent("slideshow_transition_done");
        }
        setResultChanged();
        onBackPressed();
    }

    private void onApplyAllClick(View view) {
        if (DeviceSupport.isPve()){
            logEvent("pve_transition_applytoall");
        }else {
            logEvent("slideshow_transition_applytoall");
        }
        applyAllTips.setVisibility(View.VISIBLE);
    }

    private void onApplyAllBubbleClick(View view) {
        // 应用到全部;
        if (DeviceSupport.isPve()){
            logEvent("pve_transition_applytoall_bubble");
        }else {
            logEvent("slideshow_transition_applytoall_bubble");
        }
        applyTransitionToAll();
        onBackPressed();
    }

    private void hideApplyAllTips(View view) {
        applyAllTips.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainRelativeLayout mainRelativeLayout = (MainRelativeLayout) findViewById(R.id.rl_main_container);
        // -1 marks a missing extra, so the container keeps its own ratio unless the caller passed
        // one.
        if (getIntent() != null && getIntent().getFloatExtra("sizeRatio", -1) != -1) {
            mainRelativeLayout.setRatio(getIntent().getFloatExtra("sizeRatio", 1));
        }
        // Posted so it runs after layout, when recorderView has a real size.
        mainRelativeLayout.post(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                showPreviewFrame(position);
                if (recorder == null) {
                    int width = recorderView.getWidth();
                    int height = recorderView.getHeight();
                    // Before measurement the size is zero; returning here also skips the restart
                    // and the scroll for this resume.
                    if (width == 0 || height == 0) {
                        return;
                    }
                    // The recorder is created once and reused on later resumes; its bitmap matches
                    // the preview view's size at that moment.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    recorder = new MockRecorder(bitmap, 30, width * height * 12);
                    recorder.setListener(new RecorderListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onProgress(int progress, int diff) {
                        }

                        // When a preview run ends, the still image of the current photo is put
                        // back.
                        @Override
                        public void onStopped(boolean abnormal) {
                            if (!isFinishing()) {
                                showPreviewFrame(position);
                            }
                        }
                    });
                    recorderView.setRecorder(recorder);
                }
                // Runs on every resume, so returning to the screen replays the current transition.
                restartRecording();
                photoRv.scrollToPosition(position);
            }

        });
    }

    private void setupLengthSeekBar() {
        lengthSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar);
        lengthLayout = (LinearLayout) findViewById(R.id.transition_length_layout);
        lengthText = (TextView) findViewById(R.id.transition_length_tv);
        seekbarLayout = findViewById(R.id.seekbar_layout);

        // Progress is the duration minus 200 ms, so a progress of 0 means a 200 ms transition.
        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // ratio runs from 0 to 1 and moves the floating label along with the progress.
                float ratio = (float) i / seekBar.getMax();
                updateLengthPosition(ratio);
                updateLengthText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (DeviceSupport.isPve()){
                    logEvent("pve_transition_duration");
                }else {
                    logEvent("slideshow_transition_duration");
                }
                lengthLayout.setVisibility(View.VISIBLE);
                // Counts as a change as soon as the user grabs the bar.
                transitionChanged = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lengthLayout.setVisibility(View.GONE);

                // The duration is written only on release, so dragging updates just the label;
                // getTransitionAt falls back to the last transition when position is past the end.
                TransitionItem transitionItem = getTransitionAt(position);
                if (transitionItem != null) {
                    transitionItem.setDuration(seekBar.getProgress() + 200);
                    restartRecording();
                }
            }
        });

        // Starts the label at the left end.
        updateLengthPosition(0);
    }

    private void updateLengthPosition(float ratio) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lengthLayout.getLayoutParams();
        // At ratio 0 the margin is 38dp + 17dp/2 - 43dp/2 = 25dp, and it grows linearly by ratio
        // times (screen width - 93dp); for example ratio 0.5 on a 360dp-wide screen gives 25 +
        // 133.5 = 158.5dp, converted to pixels.
        layoutParams.leftMargin = (int) (DensityUtil.dpToPx(38.0F) + DensityUtil.dpToPx(17.0F) / 2 - DensityUtil.dpToPx(43.0F) / 2 + ratio * (DensityUtil.getScreenWidth() - DensityUtil.dpToPx(76.0F) - DensityUtil.dpToPx(17.0F)));
        lengthLayout.setLayoutParams(layoutParams);
    }

    private void updateLengthText() {
        // Shows whole seconds and one truncated tenth: progress 1150 gives 1350 ms, so s = 1, ms =
        // 3 and the text reads 1.3s.
        int progress = lengthSeekBar.getProgress() + 200;
        int s = progress / 1000;
        int ms = progress % 1000 / 100;
        lengthText.setText(s + "." + ms + "s");
    }

    private void setupTransitionList() {
        // The radio containers get their listener before the strip exists; they stay hidden until
        // updateControlSelection shows one.
        setupContainers();
        transitions = TransitionRepository.getInstance().getTransitions();
        transitionRv = (RecyclerView) findViewById(R.id.transition_rv);
        disableItemAnimation(transitionRv);
        transitionRv.setLayoutManager(new HorizontalLayoutManager(this));
        transitionAdapter = new TransitionListAdapter();
        // The lambda's position is the index in the transition strip, not the photo index held in
        // this.position.
        transitionAdapter.setOnItemClickListener((recyclerView, position) -> {
            this.onTransitionSelected(recyclerView, position);

        });
        transitionRv.setAdapter(transitionAdapter);
    }

    private void onTransitionSelected(RecyclerView recyclerView, int position) {
        if (DeviceSupport.isPve()){
            logEvent("pve_transition_single");
        }else {
            logEvent("slideshow_transition_single");
        }
        transitionChanged = true;
        // Edits only when the selected photo has a transition slot, though the screen is marked as
        // changed either way.
        if (this.transitions != null && this.position >= 0 && this.position < this.transitions.size()) {
            TransitionItem oldTransitionItem = this.transitions.get(this.position);
            this.transitions.remove(this.position);
            // The strip index is passed to TransitionFactory.create as the type, so the strip's
            // order stands for the type ids; the old duration is carried over so switching effect
            // keeps the chosen length.
            TransitionItem newTransitionItem = TransitionFactory.create(position, 0);
            if (oldTransitionItem != null) {
                newTransitionItem.setDuration(oldTransitionItem.getDuration());
            }
            this.transitions.add(this.position, newTransitionItem);
            updateControlSelection(position);
            photoAdapter.notifyDataSetChanged();
            restartRecording();

            // The new type may be NoneTransition or have a different maximum, so the seek bar is
            // rebuilt.
            refreshLengthControls();
        }
    }

    private RadioContainer.OnCheckedChangedListener containerListener = this::onRadioChanged;

    private void setupContainers() {
        RadioContainer pushContainer = (RadioContainer) findViewById(R.id.transition_push_container);
        RadioContainer dynamicContainer = (RadioContainer) findViewById(R.id.transition_dynamic_container);
        RadioContainer fenceContainer = (RadioContainer) findViewById(R.id.transition_fence_container);
        RadioContainer xfadeContainer = (RadioContainer) findViewById(R.id.transition_xfade_container);
        RadioContainer slideContainer = (RadioContainer) findViewById(R.id.transition_slide_container);
        pushContainer.setOnCheckedChangedListener(containerListener);
        dynamicContainer.setOnCheckedChangedListener(containerListener);
        fenceContainer.setOnCheckedChangedListener(containerListener);
        xfadeContainer.setOnCheckedChangedListener(containerListener);
        slideContainer.setOnCheckedChangedListener(containerListener);

    }


    private void setupPhotoList() {
        photoRv = (RecyclerView) findViewById(R.id.photo_iv);
        disableItemAnimation(photoRv);
        photoRv.setLayoutManager(new HorizontalLayoutManager(this));

        int contentLeftMargin = getResources().getDimensionPixelSize(R.dimen.content_left_margin);

        photoRv.addItemDecoration(new SpacingItemDecoration(contentLeftMargin));
        photoAdapter = new SlideshowAdapter();
        photoRv.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener((recyclerView, position) -> this.onPhotoSelected(recyclerView, position));
    }

    private void onPhotoSelected(RecyclerView recyclerView, int position) {
        // Must be set first, because every call below reads this.position.
        this.position = position;

        showPreviewFrame(position);
        int transitionId = getTransitionId(position);
        updateControlSelection(transitionId);
        // dispatch false keeps this sync from running onTransitionSelected, which would replace
        // the item with a fresh one.
        transitionAdapter.selectPosition(transitionId, false);
        scrollToTransition(transitionId);
        restartRecording();

        refreshLengthControls();
    }

    private void loadIntentData() {
        photos = getIntent().getParcelableArrayListExtra("photoList");
        getIntent().getIntExtra("speed", 1000);
        // The index extra is clamped to the last transition index; with an empty transition list
        // it becomes -1, which the lookups here treat as out of range.
        position = getIntent().getIntExtra("index", 0);
        if (position >= transitions.size()) {
            position = transitions.size() - 1;
        }
        photoAdapter.setItems(photos, position);

        int transitionId = getTransitionId(position);
        // The strip shows the full catalogue from TransitionFactory, and its selection is the
        // current type, since strip index and type coincide.
        List<TransitionItem> transitionItems = TransitionFactory.createAll();

        transitionAdapter.setItems(transitionItems, transitionId);
        updateControlSelection(transitionId);
        scrollToTransition(transitionId);
        refreshLengthControls();
    }

    private void refreshLengthControls() {
        TransitionItem currentTransition = getTransitionAt(position);
        if (currentTransition != null) {
            // A none transition has no length, so the bar is hidden and, in Pve mode only, the
            // apply-to-all button is made invisible.
            if (currentTransition instanceof NoneTransition) {
                seekbarLayout.setVisibility(View.GONE);
                if (DeviceSupport.isPve()){
                    findViewById(R.id.apply_all_iv).setVisibility(View.INVISIBLE);
                }
            } else {
                if (DeviceSupport.isPve()){
                    findViewById(R.id.apply_all_iv).setVisibility(View.VISIBLE);
                }
                seekbarLayout.setVisibility(View.VISIBLE);
                int duration = currentTransition.getDuration();
                // The bar covers 200 ms up to half the transition's maximum: with a maximum of
                // 4000 the max is 1800, and a duration of 1000 sets progress 800; the max is set
                // first so the new progress is not clamped to an old, smaller max.
                lengthSeekBar.setMax(currentTransition.getMaxDuration() / 2 - 200);

                lengthSeekBar.setProgress(duration - 200);
            }
        }
    }

    /**
     * Returns -1 for a missing slot, which matches no strip row and no control child.
     */
    private int getTransitionId(int position) {
        int transitionId = -1;
        if (this.transitions != null && position >= 0 && position < this.transitions.size()) {
            transitionId = this.transitions.get(position).getType();
        }
        return transitionId;
    }

    private TransitionItem getTransitionAt(int position) {
        TransitionItem transitionItem = null;
        if (this.transitions != null && !this.transitions.isEmpty()) {
            // Positions past the end fall back to the last transition; negative ones give null.
            if (position >= 0 && position < this.transitions.size()) {
                transitionItem = this.transitions.get(position);
            } else if (position >= this.transitions.size()) {
                transitionItem = this.transitions.get(this.transitions.size() - 1);
            }
        }
        return transitionItem;
    }

    private void showPreviewFrame(int position) {
        // Skipped until the view is measured, because the photo is loaded at the view's size.
        if (recorderView.getWidth() != 0 && recorderView.getHeight() != 0) {
            if (this.photos != null && position >= 0 && position < this.photos.size()) {
                PhotoBitmapRenderer loader = new PhotoBitmapRenderer(this.photos.get(position));

                Bitmap bitmap = loader.loadBitmap(this.photos.get(position).getPath(true), this.recorderView.getWidth(), this.recorderView.getHeight());
                this.recorderView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The control layout's children are indexed by transition type. Only the child at transitionId
     * is shown, so -1 hides all of them, and a shown RadioContainer is checked at the current
     * item's variant.
     */
    private void updateControlSelection(int transitionId) {
        int count = controlLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = controlLayout.getChildAt(i);
            boolean visible = i == transitionId;
            child.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible && child instanceof RadioContainer) {
                if (this.transitions != null && this.position < this.transitions.size()) {
                    TransitionItem transitionItem = this.transitions.get(this.position);
                    ((RadioContainer) child).setChecked(transitionItem.getVariant());
                }
            }
        }
    }

    private void scrollToTransition(int transitionId) {
        // Guards against -1 and against a strip not yet filled.
        if (transitionId >= 0 &&
                transitionId < transitionAdapter.getItemCount()) {
            transitionRv.smoothScrollToPosition(transitionId);
        }
    }

    private void disableItemAnimation(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            // Change animations are turned off so rows rebound on a selection change redraw
            // without a cross-fade.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                animator.setChangeDuration(0);
            }
        }
    }

    /**
     * position here is the checked index inside the container, stored as the current item's
     * variant.
     */
    private void onRadioChanged(RadioContainer container, View view, int position) {
        int idRes = container.getId();
        // Only the five transition containers are acted on.
        if (idRes == R.id.transition_push_container ||
                idRes == R.id.transition_dynamic_container ||
                idRes == R.id.transition_fence_container ||
                idRes == R.id.transition_xfade_container ||
                idRes == R.id.transition_slide_container) {
            transitionChanged = true;
            if (transitions != null && this.position >= 0 && this.position < this.transitions.size()) {
                TransitionItem item = this.transitions.get(this.position);
                item.setVariant(position);
                restartRecording();
            }
        }
    }

    private void restartRecording() {
        try {
            // Any running preview is stopped before a new one is set up.
            stopRecording();


            // Covers the case where onResume has not built the recorder yet; if the view is still
            // unmeasured, createBitmap rejects the zero size and the catch below ends the attempt
            // quietly.
            if (this.recorder == null) {
                int width = recorderView.getWidth();
                int height = recorderView.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                recorder = new MockRecorder(bitmap, 30, width * height * 12);
                recorder.setListener(new RecorderListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onProgress(int progress, int diff) {
                    }

                    @Override
                    public void onStopped(boolean abnormal) {
                        if (!isFinishing()) {
                            showPreviewFrame(position);
                        }
                    }
                });
                recorderView.setRecorder(recorder);
            }

            // A preview needs both a transition and a photo at position; otherwise only the still
            // frame is shown.
            if (this.transitions != null && this.position < this.transitions.size() &&
                    this.photos != null && this.position < this.photos.size()) {
                LayeredRecorder newRecorder = new LayeredRecorder();
                newRecorder.setRecorder(this.recorder);

                // A fresh LayeredRecorder is made for every run and replaces the listener the
                // recorder was created with.
                this.recorder.setListener(newRecorder);

                Layer layer = createLayer();
                // createLayer returns null for the last of several photos, in which case the
                // recorder starts without a layer.
                if (layer != null) {
                    newRecorder.addLayer(layer);
                }
                this.recorder.start();
            } else {
                if (this.position < this.photos.size()) {
                    showPreviewFrame(this.position);
                }
            }
        } catch (Exception e) {
        }
    }

    private void stopRecording() {
        if (this.recorder != null && !recorder.isStopped()) {
            // Only a recorder that is still running is stopped.
            recorder.stop(true);
        }
    }

    private Layer createLayer() {
        // Created on first use and kept for the life of the screen.
        if (transitionSource == null) {
            transitionSource = new PhotoSourceFactory(4);
        }

        int count = photos.size();
        TransitionItem transitionItem = transitions.get(position);
        // A single photo is used as both sides of the transition.
        if (count == 1) {

            StringBitmapSource stringBitmapSource = new StringBitmapSource(photos.get(0).getPath(true));
            Layer should_have_one_length_layer = transitionItem.createLayer(stringBitmapSource, stringBitmapSource);
            return should_have_one_length_layer;
        } else if (position + 1 < photos.size()) {
            Layer should_not_null_layer = transitionItem.createLayer(
                    transitionSource.createSource2(photos.get(position)),
                    transitionSource.createSource2(photos.get(position + 1)));
            return should_not_null_layer;
        }

        return null;
    }

    private void setResultChanged() {
        // Called from done, back and apply-to-all, so the caller gets RESULT_OK with the change
        // flag on each of those paths.
        Intent data = new Intent();
        data.putExtra("transition_changed", transitionChanged);
        setResult(RESULT_OK, data);
    }

    private void applyTransitionToAll() {
        if (transitions != null && !transitions.isEmpty()) {
            // Only the duration shown on the seek bar is copied to every transition; types and
            // variants stay as they are.
            int duration = lengthSeekBar.getProgress() + 200;
            for (TransitionItem transitionItem : transitions) {
                transitionItem.setDuration(duration);
            }
            transitionChanged = true;
            setResultChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the apply-to-all bubble is open, back only closes it and the key does not
            // reach super, so the screen stays.
            if (applyAllTips.getVisibility() == View.VISIBLE) {
                applyAllTips.setVisibility(View.GONE);
                return false;
            }
            if (DeviceSupport.isPve()){
                logEvent("pve_transition_return");
            }else {
                logEvent("slideshow_transition_return");
            }

            // Otherwise the result is set before the key goes on to the default handling.
            setResultChanged();
        }
        return super.onKeyDown(keyCode, event);
    }
}
