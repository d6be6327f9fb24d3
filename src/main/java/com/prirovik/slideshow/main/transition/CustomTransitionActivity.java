/*
 * Edits the transition between each slideshow photo and the next one: its type, its variant and
 * its duration, with an animated preview. The photos, start index and aspect ratio come from the
 * launching intent. The editable list comes from TransitionRepository and is indexed by the
 * selected photo's position, currentIndex. Picking a photo, a transition type, a radio variant or
 * a seek bar value updates that entry and calls recordPreview. recordPreview builds a layer from
 * photo currentIndex to currentIndex+1 and plays it in the MockRecorderView. On leaving, the
 * result intent reports transition_changed.
 */
package com.prirovik.slideshow.main.transition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quatatro.common.DensityUtil;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.transition.TransitionListAdapter;
import com.quatatro.common.transition.SlideshowAdapter;
import com.quatatro.common.transition.TransitionRepository;
import com.quatatro.common.transition.effect.NoneTransition;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;
import com.quatatro.common.dialog.TutorialLauncher;
import com.quatatro.common.ui.HorizontalLayoutManager;
import com.quatatro.common.ui.MainRelativeLayout;
import com.quatatro.common.ui.RadioContainer;
import com.quatatro.common.ui.SpacingItemDecoration;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.base.BaseAppCompatActivity;
import com.prirovik.videorecorder.bitmaprecorder.LayeredRecorder;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.mock.AbstractMockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;
import com.prirovik.videorecorder.bitmaprecorder.source.PhotoBitmapRenderer;
import com.prirovik.videorecorder.bitmaprecorder.source.StringBitmapSource;
import com.prirovik.videorecorder.bitmaprecorder.source.photo.PhotoSourceFactory;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

public class CustomTransitionActivity extends BaseAppCompatActivity {
    private SlideshowAdapter photoAdapter;
    private MockRecorderView recorderView;

    //转场
    private List<TransitionItem> transitions;
    private TransitionListAdapter transitionAdapter;
    private RecyclerView transitionRecyclerView;

    //过渡预览
    private AbstractMockRecorder recorder;

    private ArrayList<Photo> photos;
    /**
     * Index of the selected photo; it also indexes transitions for the transition that leaves that
     * photo.
     */
    private int currentIndex;
    /**
     * Created lazily in createTransitionEffect and reused for every later preview.
     */
    private PhotoSourceFactory bitmapLoader;

    //过渡入参控制
    private LinearLayout transitionControlLayout;
    private MainRelativeLayout ratioLayout;
    //过渡时长Seekbar
    private AppCompatSeekBar durationSeekBar;
    //过渡时长指示器
    private LinearLayout transitionLengthLayout;
    private TextView transitionLengthText;
    //是否有改变
    private boolean transitionChanged = false;
    //apply all提示
    private View applyAllTipsLayout;
    //seekbarlayout
    private View seekbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("slideshow_transition_visit");
        setContentView(R.layout.activity_custom_transition);

        setStatusBarColor(R.color.bg);

        setupClickListeners();

        // Must follow setupClickListeners, which assigns photoAdapter, ratioLayout, recorderView
        // and the seek bar that loadIntentData uses.
        loadIntentData();
    }

    private void setupClickListeners() {
        applyAllTipsLayout = findViewById(R.id.apply_all_tips_layout);

        findViewById(R.id.tech_use_iv).setOnClickListener(this::showTutorial);
        findViewById(R.id.effect_iv).setOnClickListener(this::onDoneClick);
        findViewById(R.id.apply_all_iv).setOnClickListener(this::showApplyAllTips);
        findViewById(R.id.apply_all_layout).setOnClickListener(this::applyAllAndClose);
        applyAllTipsLayout.setOnClickListener(this::hideApplyAllTips);
        transitionControlLayout = findViewById(R.id.transition_control_layout);
        recorderView = findViewById(R.id.main_iv);
        ratioLayout = findViewById(R.id.rl_main_container);
        // Runs after onCreate returns. recordPreview sizes its frame bitmap from recorderView, and
        // Bitmap.createBitmap throws for a zero width or height; recordPreview catches that
        // exception.
        recorderView.postDelayed(() -> recordPreview(), 16);
        // 转场列表
        setupTransitionList();
        // 图片列表
        setupPhotoList();
        setupSeekBar();
    }

    private void showTutorial(View view) {
        logEvent("slideshow_transition_tutorial");
        TutorialLauncher.launch(this);
    }


    private void onDoneClick(View view) {
        logEvent("slideshow_transition_done");
        // Sets the result first, because onBackPressed finishes the activity.
        setResultChanged();
        onBackPressed();
    }

    private void showApplyAllTips(View view) {
        logEvent("slideshow_transition_applytoall");
        applyAllTipsLayout.setVisibility(View.VISIBLE);
    }

    private void applyAllAndClose(View view) {
        logEvent("slideshow_transition_applytoall_bubble");
        // applyDurationToAll already sets the result before the activity closes.
        applyDurationToAll();
        onBackPressed();
    }

    private void hideApplyAllTips(View view) {
        applyAllTipsLayout.setVisibility(View.GONE);
    }

    //设置过渡时长SeekBar
    private void setupSeekBar() {
        durationSeekBar = findViewById(R.id.seek_bar);
        transitionLengthLayout = findViewById(R.id.transition_length_layout);
        transitionLengthText = findViewById(R.id.transition_length_tv);
        seekbarLayout = findViewById(R.id.seekbar_layout);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //计算时长指示器位置
                float ratio = (float) progress / (float) seekBar.getMax();
                updateLengthIndicator(ratio);
                //计算显示的时长
                updateDurationText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logEvent("slideshow_transition_duration");
                transitionLengthLayout.setVisibility(View.VISIBLE);
                transitionChanged = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                transitionLengthLayout.setVisibility(View.GONE);
                TransitionItem item = getTransitionAt(currentIndex);
                if(item!=null){
                    //进度按100ms取整，再加上最短时长200ms
                    int duration = (seekBar.getProgress()/100)*100+200;
                    item.setDuration(duration);
                    // Replays the preview with the new duration.
                    recordPreview();
                }
            }
        });
        // Places the indicator at the left end before any value is known.
        updateLengthIndicator(0f);
    }

    //更新滑动指示器位置
    private void updateLengthIndicator(float ratio) {
        //计算指示器应该放的位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) transitionLengthLayout.getLayoutParams();
        // The margin is linear in ratio: at ratio 0 it is 38 + 17/2 - 43/2 dp, about 25 dp. At
        // ratio 1 it has grown by the screen width minus 93 dp.
        lp.leftMargin = (int) (DensityUtil.dpToPx(38.0F)
                + DensityUtil.dpToPx(17.0F) / 2
                - DensityUtil.dpToPx(43.0F) / 2 + ratio * (DensityUtil.getScreenWidth() - DensityUtil.dpToPx(76.0F)- DensityUtil.dpToPx(17.0F)));
        transitionLengthLayout.setLayoutParams(lp);
    }

    //更新时间Text
    private void updateDurationText() {
        int duration = durationSeekBar.getProgress();
        duration += 200;
        // Tenths are truncated, not rounded. For example, progress 1250 gives 1450, shown as
        // "1.4s"; progress 0 shows "0.2s".
        transitionLengthText.setText(duration / 1000 + "." + duration % 1000 / 100 + "s");
    }

    //设置转场列表
    private void setupTransitionList() {
        setupRadioContainers();
        // This list is edited in place by replaceTransition, onRadioChecked, the seek bar and
        // applyDurationToAll.
        transitions = TransitionRepository.getInstance().getTransitions();
        transitionRecyclerView = findViewById(R.id.transition_rv);
        disableItemAnimation(transitionRecyclerView);
        transitionRecyclerView.setLayoutManager(new HorizontalLayoutManager(this));
        transitionAdapter = new TransitionListAdapter();
        transitionAdapter.setOnItemClickListener((view, position) -> replaceTransition(view, position));
        transitionRecyclerView.setAdapter(transitionAdapter);
    }

    //更改（置换）
    private void replaceTransition(RecyclerView ratioList, int position) {
        logEvent("slideshow_transition_single");
        transitionChanged = true;
        // When currentIndex has no transition, only the changed flag is set.
        if (transitions == null || currentIndex < 0 || currentIndex >= transitions.size()) {
            return;
        }
        TransitionItem oldItem = transitions.get(currentIndex);
        transitions.remove(currentIndex);
        // The clicked list position is used as the transition type. It is the same value that
        // getTransitionType returns and that is passed to selectPosition and
        // updateTransitionVisibility.
        TransitionItem newItem = TransitionFactory.create(position, 0);
        //切换转场时保持之前的时长
        if (oldItem != null) {
            // For example, replacing an 800 ms transition yields a new type that also runs 800 ms.
            int duration = oldItem.getDuration();
            newItem.setDuration(duration);
        }
        transitions.add(currentIndex, newItem);
        updateTransitionVisibility(position);
        // 通知选中项刷新
        photoAdapter.notifyDataSetChanged();
        recordPreview();
        // Reads the seek bar's max and progress from the new item, which may also hide the bar if
        // the new item is a NoneTransition.
        updateSeekBarFromTransition();
    }

    /**
     * 设置Radio Container
     */
    private void setupRadioContainers() {
        //取得各个转场侧边选择列表
        RadioContainer pushSideRadio = findViewById(R.id.transition_push_container);
        RadioContainer dynamicSideRadio = findViewById(R.id.transition_dynamic_container);
        RadioContainer fenceSideRadio = findViewById(R.id.transition_fence_container);
        RadioContainer xfadeSideRadio = findViewById(R.id.transition_xfade_container);
        RadioContainer slideSideRadio = findViewById(R.id.transition_slide_container);
        //给各个转场选择列表设置监听
        pushSideRadio.setOnCheckedChangedListener(checkedListener);
        dynamicSideRadio.setOnCheckedChangedListener(checkedListener);
        fenceSideRadio.setOnCheckedChangedListener(checkedListener);
        xfadeSideRadio.setOnCheckedChangedListener(checkedListener);
        slideSideRadio.setOnCheckedChangedListener(checkedListener);
    }

    /**
     * One listener serves all five containers; onRadioChecked tells them apart by id.
     */
    private RadioContainer.OnCheckedChangedListener checkedListener = (parent, child, checkedIndex) -> onRadioChecked(parent,
            child, checkedIndex);

    private void setupPhotoList() {
        // 图片列表
        RecyclerView photoList = findViewById(R.id.photo_iv);
        disableItemAnimation(photoList);
        photoList.setLayoutManager(new HorizontalLayoutManager(this));
        // 设置ItemDecoration
        int spacing = getResources().getDimensionPixelSize(R.dimen.content_left_margin);
        photoList.addItemDecoration(new SpacingItemDecoration(spacing));
        photoAdapter = new SlideshowAdapter();
        photoList.setAdapter(photoAdapter);
        // 设置图片选择监听器，点击某张图片后切换选择状态，并且刷新页面
        photoAdapter.setOnItemClickListener(this::onPhotoSelected);
    }

    private void onPhotoSelected(RecyclerView recyclerView, int position) {
        // 更新当前预览图片
        currentIndex = position;
        // Shows the still photo first; recordPreview then replaces it with the animation.
        showPreviewBitmap(currentIndex);

        // Returns -1 when the photo has no transition entry. updateTransitionVisibility then hides
        // every control, and scrollToTransition ignores the value.
        int type = getTransitionType(position);
        updateTransitionVisibility(type);
        // 转场列表
        transitionAdapter.selectPosition(type, false);
        // 滚动到选中项
        scrollToTransition(type);
        recordPreview();
        updateSeekBarFromTransition();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        final int speed = 1000;
        photos = intent.getParcelableArrayListExtra("photoList");
        intent.getIntExtra("speed", speed);
        currentIndex = intent.getIntExtra("index", 0);
        photoAdapter.setItems(photos, currentIndex);
        int sizeOptions = intent.getIntExtra("sizeOptions", 0);
        // A missing sizeOptions extra falls back to option 0.
        ratioLayout.setRatio(SizeOptionsView.SizeOptionsHelper.getRatio(sizeOptions));
        // Deferred because showPreviewBitmap does nothing while recorderView still has zero size.
        recorderView.post(() -> refreshPreview());
        // 转场列表
        int type = getTransitionType(currentIndex);
        // The adapter shows the list from createDefaults with the current type highlighted, while
        // edits go to the repository list in transitions.
        List<TransitionItem> transitionItems = TransitionFactory.createDefaults();
        transitionAdapter.setItems(transitionItems, type);
        updateTransitionVisibility(type);
        scrollToTransition(type);
        updateSeekBarFromTransition();
    }

    private void refreshPreview() {
        showPreviewBitmap(currentIndex);
    }

    /**
     * 更新SeekBar
     */
    private void updateSeekBarFromTransition() {
        TransitionItem item = getTransitionAt(currentIndex);
        if (item != null) {
            //如果NoneTransition，就不显示seek bar
            if (item instanceof NoneTransition) {
                seekbarLayout.setVisibility(View.GONE);
            } else {
                seekbarLayout.setVisibility(View.VISIBLE);
                //这里应该显示seekbar
                int duration = item.getDuration();
                //进度从0开始，对应最短时长200ms
                duration -= 200;
                int ratio = item.getMaxDuration()/2;
                // setMax runs before setProgress because the bar clamps progress to its max. With
                // getMaxDuration() of 4000, the max is 1800, so the longest choice is 1800 + 200 =
                // 2000 ms. setProgress also fires onProgressChanged, which moves the indicator and
                // text.
                durationSeekBar.setMax(ratio-200);
                durationSeekBar.setProgress(duration);
            }
        }
    }

    private int getTransitionType(int position) {
        if (transitions == null || position < 0 || position >= transitions.size()) {
            return -1;
        }
        return transitions.get(position).getType();
    }

    private TransitionItem getTransitionAt(int position) {
        if (transitions == null || transitions.isEmpty()) {
            return null;
        }
        // A negative index yields null. An index past the end falls back to the last item; with 4
        // transitions, index 4 or 7 both give the item at 3.
        if(position>=0 && position < transitions.size()) {
            return transitions.get(position);
        }else if(position>=transitions.size()){
            return transitions.get(transitions.size()-1);
        }
        return null;
    }

    /*
     * 显示指定位置图片的预览
     */
    private void showPreviewBitmap(int position) {
        // Before layout, or for an index outside photos, the current image is kept.
        if (recorderView.getWidth() == 0
                || recorderView.getHeight() == 0
                || photos == null
                || position < 0
                || position >= photos.size()
        ) {
            return;
        }
        PhotoBitmapRenderer renderer = new PhotoBitmapRenderer(photos.get(position));
        Bitmap bitmap = renderer.loadBitmap(photos.get(position).getPath(), recorderView.getWidth(), recorderView.getHeight());
        recorderView.setImageBitmap(bitmap);
    }

    //更新转场控制列表可视化，使得选中那个转场之后，有相应的控制列表，其他都隐藏掉
    private void updateTransitionVisibility(int position) {
        int size = transitionControlLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = transitionControlLayout.getChildAt(i);
            // The i-th child of transitionControlLayout is the control for transition type i, so
            // only the selected type's control is visible.
            boolean show = (i == position);
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show && view instanceof RadioContainer) {
                //恢复原始的动画方向
                if(transitions!=null&&currentIndex<transitions.size()){
                    TransitionItem item = transitions.get(currentIndex);
                    ((RadioContainer) view).setChecked(item.getVariant());
                }
            }
        }
    }

    private void scrollToTransition(int position) {
        // Ignores -1 and any type past the adapter's end.
        if (position >= 0 && position < transitionAdapter.getItemCount()) {
            transitionRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Changes nothing for a null view or when the animator is not a SimpleItemAnimator.
     */
    private void disableItemAnimation(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                // With change animations off and a zero duration, notifyDataSetChanged redraws
                // items without a cross-fade.
                itemAnimator.setChangeDuration(0L);
            }
        }
    }

    private void onRadioChecked(RadioContainer parent, View child, int checkedIndex) {
        // Only the five transition containers update the variant.
        switch (parent.getId()) {
            case R.id.transition_push_container:
            case R.id.transition_dynamic_container:
            case R.id.transition_fence_container:
            case R.id.transition_xfade_container:
            case R.id.transition_slide_container:
                transitionChanged = true;
                if (transitions == null || currentIndex < 0 || currentIndex >= transitions.size()) {
                    return;
                }
                // The checked radio's index is stored as the transition's variant.
                transitions.get(currentIndex).setVariant(checkedIndex);
                recordPreview();
                break;
            default:
                break;
        }
    }

    /**
     * 动画预览
     */
    private void recordPreview() {
        try {
            //停止之前的内容
            stopRecorder();
            // The recorder and its RGB_565 frame are created once, sized from recorderView at the
            // first call, and reused for later previews.
            if (recorder == null) {
                int width = recorderView.getWidth();
                int height = recorderView.getHeight();
                //创建Bitmap
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                recorder = new MockRecorder(bitmap, 30, width * height*12);
                recorder.setListener(new RecorderListener() {
                    @Override
                    public void onStateChanged(boolean recording) {
                        // Whatever the recording flag is, the still of the current photo is
                        // redrawn unless the activity is finishing.
                        if (!isFinishing()) {
                            showPreviewBitmap(currentIndex);
                        }
                    }

                    @Override
                    public void onProgress(int index, int size) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                recorderView.setRecorder(recorder);
            }
            // With no transition for this photo, only the still is shown.
            if (transitions == null || currentIndex >= transitions.size()) {
                if (currentIndex < photos.size()) {
                    showPreviewBitmap(currentIndex);
                }
                return;
            }
            if (photos == null || currentIndex >= photos.size()) {
                return;
            }
            //创建MAIN layer
            LayeredRecorder bitmapRender = new LayeredRecorder();
            bitmapRender.setRecorder(recorder);
            recorder.setSink(bitmapRender);
            //加上转场效果
            Layer transitionEffect = createTransitionEffect();
            if (transitionEffect != null) {
                bitmapRender.addLayer(transitionEffect);
            }
            // Starts even when no layer was added, as happens for the last of several photos.
            recorder.start();
        } catch (Exception e) {
        }
    }

    //停止录制
    private void stopRecorder() {
        if (recorder != null && recorder.isRunning()) {
            recorder.stop(true);
        }
    }

    private Layer createTransitionEffect() {
        if (bitmapLoader == null) {
            bitmapLoader = new PhotoSourceFactory(4);
        }
        int size = photos.size();
        TransitionItem transition = transitions.get(currentIndex);
        // A single photo transitions into itself, using one path-based source for both sides.
        if (size == 1) {
            StringBitmapSource bmpSrc = new StringBitmapSource(photos.get(0).getPath());
            return transition.createLayer(bmpSrc, bmpSrc);
        } else if (currentIndex + 1 < photos.size()) {
            return transition.createLayer(bitmapLoader.createSource(photos.get(currentIndex)), bitmapLoader.createSource(photos.get(currentIndex + 1)));
        } else {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the apply-all tip is showing only closes the tip; super is skipped, so
            // the activity stays open.
            if(applyAllTipsLayout.getVisibility()==View.VISIBLE){
                applyAllTipsLayout.setVisibility(View.GONE);
                return false;
            }
            logEvent("slideshow_transition_return");
            // The result is set before super handles the back key and finishes.
            setResultChanged();
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回是否有修改
    private void setResultChanged() {
        Intent intent = new Intent();
        intent.putExtra("transition_changed", transitionChanged);
        setResult(RESULT_OK, intent);
    }

    private void applyDurationToAll() {
        if (transitions == null || transitions.isEmpty()) {
            return;
        }
        int duration = durationSeekBar.getProgress();
        //进度按100ms取整，再加上最短时长200ms
        duration = (duration/100)*100+200;
        for (TransitionItem item : transitions) {
            item.setDuration(duration);
        }
        transitionChanged = true;
        // The result is set here because applyAllAndClose closes the activity right after.
        setResultChanged();
    }
}
