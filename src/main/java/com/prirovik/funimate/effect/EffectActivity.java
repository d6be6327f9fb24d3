package com.prirovik.funimate.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.BaseAppCompatActivity;
import com.prirovik.funimate.effect.adapter.EffectListAdapter;
import com.prirovik.funimate.effect.contract.EffectSegment;
import com.prirovik.funimate.effect.contract.RecordPresenter;
import com.prirovik.funimate.effect.control.EffectCatalog;
import com.prirovik.funimate.effect.control.EffectRecorder;
import com.prirovik.funimate.effect.model.EffectItem;
import com.prirovik.funimate.effect.util.EffectState;
import com.prirovik.funimate.effect.widget.EffectSeekBar;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.PreviewManager;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.slideshow.preview.listener.PreviewListener;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;

import java.util.List;

/**
 * The effect screen. It plays the frames extracted by the trim screen (EffectState) with their
 * music; holding an effect applies it from the playhead until released, the timeline shows the
 * applied effects as coloured bars, and "save" records the result and opens the save screen.
 */
public class EffectActivity extends BaseAppCompatActivity implements RecordPresenter, EffectSegment {

    private EffectRecorder recorder;
    private MockRecorderView recorderView;
    private EffectSeekBar seekBar;
    private View playButton;
    private List<EffectItem> effects;
    private boolean finished;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EffectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EffectState state = EffectState.getInstance();
        List<ExtractedFrame> frames = state.getFrames();
        if (frames == null || frames.isEmpty() || state.getStart() <= 0 || state.getEnd() <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_effect);
        setStatusBarColor(R.color.black_color);

        recorderView = (MockRecorderView) findViewById(R.id.recorder_view);
        playButton = findViewById(R.id.effect_play);
        seekBar = (EffectSeekBar) findViewById(R.id.effect_seek_bar);

        // start is the frame width and end the frame height; the duration is in microseconds.
        recorder = new EffectRecorder(this, state.getStart(), state.getEnd(), state.getDuration(),
                frames, state.getPath());

        findViewById(R.id.effect_back).setOnClickListener(v -> finish());
        findViewById(R.id.effect_save).setOnClickListener(v -> save());
        recorderView.setOnClickListener(v -> togglePlayback());

        effects = EffectCatalog.buildEffects();
        EffectListAdapter adapter = new EffectListAdapter(this);
        adapter.setItems(effects);
        adapter.setListener(new EffectListAdapter.EffectListener() {
            @Override
            public void onItemSelected(int index) {
                EffectItem item = effects.get(index);
                logEvent(item.getEvent());
                if (finished) {
                    restart();
                }
                recorder.applyEffect(item);
            }

            @Override
            public void onCleared() {
                recorder.removeEffect();
                seekBar.setProgressAndRefresh(recorder.getPosition());
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.effect_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);

        seekBar.setRecordPresenter(recorder);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (finished) {
                        restart();
                    }
                    recorder.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // EffectRecorder.play() holds the preview.
                recorder.play();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        restart();
    }

    private void restart() {
        finished = false;
        recorder.start();
        seekBar.setProgressAndRefresh(0);
        playButton.setVisibility(View.GONE);
    }

    /**
     * A tap on the preview holds or releases it; after the end it plays again from the start.
     * EffectRecorder's play() holds the preview and its pause() lets it run.
     */
    private void togglePlayback() {
        if (finished) {
            restart();
        } else if (recorder.isPlaying()) {
            recorder.pause();
        } else {
            recorder.play();
        }
    }

    /**
     * The save screen starts the export through PreviewManager once it is up, and shows its
     * progress and the saved video.
     */
    private void save() {
        logEvent("homepage_effect_save");
        recorder.play();
        PreviewManager.getInstance().setSource(exportSource);
        PreviewManager.getInstance().setResolution(EffectState.getInstance().getStart());
        PreviewProActivity.start(this, "FROM_EFFECT_VIDEO");
    }

    /**
     * The export as the save screen drives it: EffectRecorder records the timeline with its
     * effects (at the frames' own size) and puts the music in.
     */
    private final PreviewListener exportSource = new PreviewListener() {
        @Override
        public void exportVideo(int outputWidth, PreviewProActivity.PreviewListener listener) {
            if (recorder != null) {
                recorder.prepareExport(listener);
            }
        }

        @Override
        public void cancelExport() {
            if (recorder != null) {
                recorder.cancelExport();
            }
        }

        @Override
        public void setCallback(PreviewProActivity.PreviewListener callback) {
            if (recorder != null) {
                recorder.setPreviewCallback(callback);
            }
        }

        @Override
        public void hideControls() {
            if (recorder != null) {
                recorder.play();
            }
        }

        @Override
        public void onExportFinished(boolean success, MyVideo video) {
            if (recorder != null) {
                recorder.onExported(success, video);
            }
        }

        @Override
        public void onDetach() {
            // Back from the save screen the preview plays again from the start.
            finished = true;
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public MockRecorderView getRecorderView() {
        return recorderView;
    }

    @Override
    public void startRecording() {
        // Called after an effect is released: the preview runs on.
        finished = false;
        recorder.pause();
    }

    @Override
    public void stopRecording() {
        finished = true;
        playButton.setVisibility(View.VISIBLE);
        seekBar.setProgressAndRefresh(seekBar.getProgress());
    }

    @Override
    public void updateProgress(int progress) {
        seekBar.setProgressAndRefresh(progress);
    }

    @Override
    public void seekTo(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * EffectRecorder passes the visibility of the play button: VISIBLE while held, GONE while
     * running.
     */
    @Override
    public void selectEffect(int visibility) {
        playButton.setVisibility(visibility);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null && !recorder.isPlaying() && !finished) {
            recorder.play();
        }
        if (isFinishing()) {
            release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (recorderView != null) {
                recorderView.release();
            }
            EffectState.getInstance().reset();
        }
    }
}
