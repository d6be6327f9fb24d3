/*
 * Drives the effect editor's preview, effect recording and final export of a frame sequence with
 * optional looping background music. start builds a preview recorder that renders the shared
 * FrameTimeline through a RecordingPipeline. applyEffect and removeEffect open and close a
 * FrameEffect on that timeline at the preview's current time. prepareExport tears the preview down
 * and renders the same timeline, effects included, through a file recorder. The result then either
 * goes with the music to VideoExporter, which reports back through onExported, or completes
 * directly. The timeline and bitmap cache are kept while recorders are torn down and rebuilt
 * around them.
 */
package com.prirovik.funimate.effect.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prirovik.funimate.effect.EffectActivity;
import com.prirovik.funimate.effect.model.EffectItem;
import com.prirovik.funimate.effect.util.EffectUtils;
import com.prirovik.funimate.effect.contract.RecordPresenter;
import com.prirovik.music.player.EmptyPlayerListener;
import com.prirovik.music.player.FilePlayer;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.slideshow.preview.export.VideoExporter;
import com.prirovik.slideshow.preview.listener.ExportListener;
import com.prirovik.slideshow.utils.MediaUtils2;
import com.prirovik.videorecorder.bitmaprecorder.BitmapRecorder;
import com.prirovik.videorecorder.bitmaprecorder.FrameSink;
import com.prirovik.videorecorder.bitmaprecorder.timeline.FrameTimeline;
import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;
import com.prirovik.videorecorder.bitmaprecorder.pipeline.RecordingPipeline;
import com.prirovik.videorecorder.bitmaprecorder.mock.AbstractMockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.CachedMockRecorder;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.cache.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class EffectRecorder implements ExportListener {

    private Context context;
    private RecordPresenter screen;
    private FilePlayer musicPlayer;

    private AbstractMockRecorder frameRecorder;
    private BitmapRecorder fileRecorder;

    private FrameTimeline frameTimeline;
    private FrameEffect frameEffect;

    private BitmapCache bitmapCache;
    private int durationSec;

    private int width;
    private int height;

    private List<ExtractedFrame> frames;
    private String musicUrl;

    private PreviewProActivity.PreviewListener previewCallback;

    /**
     * True while a seek is in progress. The preview's progress reports are ignored during that
     * time so they do not override the requested position. play and pause clear it.
     */
    private boolean seeking;
    // playing state.
    private boolean playing;
    // effect selection state.
    private boolean effectApplied;
    /**
     * Start, end and color of the effect being recorded; each is -1 when no effect is open.
     */
    private int effectStart;
    private int effectEnd;
    private int effectColor;

    private String outputPath;

    private VideoExporter exporter;

    public EffectRecorder(EffectActivity screen, int w, int h, long duration,
                          List<ExtractedFrame> frames, String music) {
        this.context = screen;
        this.screen = screen;
        this.width = w;
        this.height = h;
        // Milliseconds are truncated to whole seconds, so 15900 becomes 15. The timeline length,
        // the default effect end and the music-wrap check all use this value.
        this.durationSec = (int) (duration / 1000);
        this.frames = frames;
        this.musicUrl = music;

        this.effectStart = -1;
        this.effectEnd = -1;
        this.effectColor = -1;

        if (!TextUtils.isEmpty(this.musicUrl)) {
            musicPlayer = new FilePlayer(this.musicUrl);
            // The music loops: each time playback completes, it is replayed.
            musicPlayer.setListener(new EmptyPlayerListener() {
                @Override
                public void onPlaybackCompleted() {
                    musicPlayer.replay();
                }
            });
        }
        // This object is the exporter's listener, so the export result comes back through
        // onExported.
        this.exporter = new VideoExporter(this);
    }

    public void start() {
        playing = false;

        // The timeline is unhooked from any old pipelines before their recorders are stopped and
        // released. Only the recorders are dropped, and attachTimeline then reuses the same
        // frameTimeline.
        detachFileRecorder();
        detachFrameRecorder();

        releaseFrameRecorder();
        releaseFileRecorder();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The preview renders into one reusable ARGB bitmap of the output size. The third argument
        // grows with frame area: 720 by 1280 gives 11,059,200.
        frameRecorder = new CachedMockRecorder(bitmap, 30, width * height * 12);
        frameRecorder.setListener(new RecorderListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(boolean success) {
                // If an effect is still open when the preview finishes, it is closed at the final
                // position before the music is rewound and the screen is told that recording
                // stopped.
                if (effectApplied) {
                    removeEffect();
                }
                if (musicPlayer != null) {
                    musicPlayer.reload();
                }
                screen.stopRecording();
            }

            @Override
            public void onProgress(int current, int total) {
                if (seeking) {
                    return;
                }

                // While an effect is open, progress extends the effect's end and moves the
                // screen's progress marker; otherwise the screen just follows the playhead.
                if (effectApplied) {
                    effectEnd = frameRecorder.getCurrentTime();
                    screen.updateProgress(effectEnd);
                } else {
                    screen.seekTo(frameRecorder.getCurrentTime());
                }
            }
        });

        // The recorder and pipeline are linked to each other before the timeline is attached and
        // the recorder started.
        RecordingPipeline pipeline = new RecordingPipeline();
        pipeline.setRecorder(frameRecorder);
        frameRecorder.setSink(pipeline);

        attachTimeline(pipeline);
        screen.getRecorderView().setRecorder(frameRecorder);

        frameRecorder.start();
    }

    /**
     * Entering the playing state pauses the frame recorder and the music and passes 0 to the
     * screen's selectEffect. pause undoes each step, passes 8, and resumes them. Each method
     * returns at once if the flag is already in its target state.
     */
    public void play() {
        if (playing) {
            return;
        }

        playing = true;
        seeking = false;

        screen.selectEffect(0);

        if (frameRecorder != null) {
            frameRecorder.pause();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }

        playing = false;
        seeking = false;

        screen.selectEffect(8);

        if (frameRecorder != null) {
            frameRecorder.resume();
        }
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }

    /**
     * play runs first because it clears seeking. The flag must be set after play so progress
     * callbacks stay muted during the seek.
     */
    public void seekTo(int progress) {
        play();

        seeking = true;
        if (frameRecorder != null) {
            frameRecorder.seek(progress);
        }
        if (musicPlayer != null) {
            int length = musicPlayer.getDuration();
            if (length > 0) {
                // Music at least as long as the video seeks to the same position. Shorter music
                // wraps around: with a length of 4, a progress of 10 seeks to 2.
                if (length >= durationSec) {
                    musicPlayer.seekTo(progress);
                } else {
                    int offset = progress % length;
                    musicPlayer.seekTo(offset);
                }
            }
        }
    }

    private void detachFileRecorder() {
        if (fileRecorder != null) {
            FrameSink sink = fileRecorder.getSink();
            if (sink != null) {
                RecordingPipeline pipeline = (RecordingPipeline) sink;
                pipeline.removeTimeline(frameTimeline);
            }
        }
    }

    private void detachFrameRecorder() {
        if (frameRecorder != null) {
            FrameSink sink = frameRecorder.getSink();
            if (sink != null) {
                RecordingPipeline pipeline = (RecordingPipeline) sink;
                pipeline.removeTimeline(frameTimeline);
            }
        }
    }

    private void releaseFrameRecorder() {
        if (frameRecorder != null) {
            frameRecorder.stop(false);
            frameRecorder.release();
            frameRecorder = null;
        }
    }

    private void releaseFileRecorder() {
        if (fileRecorder != null) {
            fileRecorder.stop(false);
            fileRecorder.release();
            fileRecorder = null;
        }
    }

    /**
     * The timeline and its frame source are built once and reused across preview restarts and
     * export, so effects added earlier survive. Later calls only attach the timeline to the new
     * pipeline.
     */
    private void attachTimeline(RecordingPipeline pipeline) {
        if (frameTimeline == null) {
            frameTimeline = new FrameTimeline();
            frameTimeline.setDuration(durationSec);

            if (bitmapCache == null) {
                // The bitmap cache gets one tenth of the heap limit that maxMemory reports, for
                // example about 25 MB of a 256 MB limit.
                int size = (int) (Runtime.getRuntime().maxMemory() / 10);
                bitmapCache = new BitmapCache(size);
            }
            FrameSource source = new FrameSource(frames, bitmapCache);
            frameTimeline.setSource(source);
        }
        pipeline.setTimeline(frameTimeline);
    }

    /**
     * Does nothing while an effect is already open or before start has created the preview. The
     * effect starts at the current preview time and at first runs to the end of the video;
     * removeEffect later trims its end. The play and pause calls around it pause and then resume
     * the recorder and music, and afterwards playing is false.
     */
    public void applyEffect(EffectItem effect) {
        if (effectApplied || frameRecorder == null) {
            return;
        }

        play();
        effectApplied = true;

        effectStart = frameRecorder.getCurrentTime();
        effectColor = effect.getColorRes();

        // The label resource selects the concrete effect.
        frameEffect = EffectUtils.createEffect(effect.getTextRes());
        frameEffect.setStart(effectStart);
        frameEffect.setEnd(durationSec);
        frameTimeline.addEffect(frameEffect);

        pause();
    }

    /**
     * Closes the open effect at the current preview time, finishes the timeline, resets the -1
     * markers and tells the screen to start recording. It calls play but not pause, so afterwards
     * the recorder and music stay paused and playing stays true.
     */
    public void removeEffect() {
        if (!effectApplied || frameRecorder == null) {
            return;
        }

        play();
        effectApplied = false;

        if (frameEffect != null) {
            effectEnd = frameRecorder.getCurrentTime();
            screen.updateProgress(effectEnd);

            frameEffect.setEnd(effectEnd);
            frameEffect = null;
        }

        if (frameTimeline != null) {
            frameTimeline.finish();
        }

        effectStart = -1;
        effectEnd = -1;
        effectColor = -1;

        screen.startRecording();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecording() {
        if (frameRecorder != null) {
            return frameRecorder.isRunning();
        }
        return false;
    }

    /**
     * Samples exactly 15 frames for the thumbnail strip. With fewer than 15 frames they are
     * cycled, so 4 frames give indices 0, 1, 2, 3, 0, 1 and so on, ending on 2. Otherwise the
     * index advances by total/15, starting one step in, and is clamped to the last frame. With 30
     * frames this gives 2, 4 and so on up to 28, then 30 clamped to 29, so frame 0 is never
     * chosen.
     */
    public List<ExtractedFrame> buildFrameList() {
        List<ExtractedFrame> result = new ArrayList<>();
        int total = frames.size();

        int column = 15;

        if (total < column) {   // duplication
            int idx = 0;
            for (int n = 0; n < column; n++) {
                if (idx > total - 1) {
                    idx = 0;
                }
                result.add(frames.get(idx));
                idx++;
            }
        } else {
            float span = (float) total / column;

            float tmp = 0;
            for (int m = 0; m < column; m++) {
                tmp += span;
                int idx = (int) tmp;
                if (idx >= total) {
                    idx = total - 1;
                }
                result.add(frames.get(idx));
            }
        }
        return result;
    }

    public List<FrameEffect> getFrameEffects() {
        return frameTimeline.getEffects();
    }

    public FrameEffect getCurrentEffect() {
        return frameEffect;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public int getPosition() {
        if (frameRecorder != null) {
            return frameRecorder.getCurrentTime();
        }
        return 0;
    }

    public int getEffectStart() {
        return effectStart;
    }

    public int getEffectEnd() {
        return effectEnd;
    }

    public int getEffectColor() {
        return effectColor;
    }

    /**
     * Frees everything, including the frame list passed to the constructor. That list is emptied
     * in place, so the caller's list is emptied too.
     */
    public void release() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        releaseFrameRecorder();
        releaseFileRecorder();

        if (frameTimeline != null) {
            frameTimeline.release();
        }
        EffectUtils.release();

        if (exporter != null) {
            exporter.release();
        }

        if (frames != null) {
            frames.clear();
            frames = null;
        }
    }

    @Override
    public void onPreviewClosed() {

    }

    /**
     * Stops the preview without releasing it, rewinds the music and tells the screen that
     * recording stopped.
     */
    public void suspendPlayback() {
        if (frameRecorder != null) {
            frameRecorder.stop(false);
        }
        if (musicPlayer != null) {
            musicPlayer.reload();
        }
        screen.stopRecording();
    }

    public void setPreviewCallback(PreviewProActivity.PreviewListener previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * Replaces the preview with a file recorder. Playback is stopped, the timeline is detached and
     * the old recorders are released. A BitmapRecorder then renders the same frameTimeline, with
     * every effect recorded so far, to a cache path.
     */
    public void prepareExport(PreviewProActivity.PreviewListener callback) {
        previewCallback = callback;

        suspendPlayback();

        detachFrameRecorder();
        detachFileRecorder();

        releaseFrameRecorder();
        releaseFileRecorder();

        outputPath = EffectUtils.getCachePath();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        fileRecorder = new BitmapRecorder(outputPath, bitmap,
                30, width * height * 12, -1, true);
        fileRecorder.setListener(new RecorderListener() {
            @Override
            public void onStart() {
                if (previewCallback != null) {
                    previewCallback.onStart();
                }
            }

            @Override
            public void onFinished(boolean success) {
                // With music, the silent video goes to VideoExporter and completion arrives later
                // in onExported. Without music, the rendered file is the result and is scanned
                // into the media store at once.
                if (success) {
                    // audio export.
                    if (!TextUtils.isEmpty(musicUrl)) {
                        MyVideo video = new MyVideo();
                        video.setVideoFilePath(outputPath);
                        exporter.export(musicUrl, video);
                    } else {
                        MyVideo video = new MyVideo();
                        video.setVideoFilePath(outputPath);
                        MediaUtils2.scanFile(context, video.getVideoFilePath());

                        if (previewCallback != null) {
                            previewCallback.onComplete(video);
                        }
                    }
                } else {
                    if (previewCallback != null) {
                        previewCallback.onCancel();
                    }
                }
            }

            @Override
            public void onProgress(int current, int total) {
                // Progress is capped at 99, so 100 is never reported before onComplete. A current
                // of 149 out of a total of 150 gives 99.3, which becomes 99.
                int progress = (int) ((current * 1f / total) * 100);
                if (previewCallback != null) {
                    progress = progress >= 99 ? 99 : progress;    // limit 99%.
                    previewCallback.onProgress(progress);
                }
            }
        });

        RecordingPipeline pipeline = new RecordingPipeline();
        pipeline.setRecorder(fileRecorder);
        fileRecorder.setSink(pipeline);

        pipeline.setTimeline(frameTimeline);

        fileRecorder.start();
    }

    public void cancelExport() {
        if (fileRecorder != null && fileRecorder.isRunning()) {
            fileRecorder.stop(false);
        }
    }

    @Override
    public void onExported(boolean success, MyVideo data) {
        if (success) {
            MediaUtils2.scanFile(context, data.getVideoFilePath());

            if (previewCallback != null) {
                previewCallback.onComplete(data);
            }
        } else {
            if (previewCallback != null) {
                previewCallback.onCancel();
            }
        }
    }
}
