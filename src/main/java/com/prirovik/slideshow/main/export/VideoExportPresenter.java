package com.prirovik.slideshow.main.export;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.quatatro.common.Analytics;
import com.quatatro.common.DensityUtil;
import com.quatatro.common.size.SizeOptionsView;
import com.quatatro.common.sticker.StickerSelection;
import com.quatatro.common.transition.effect.IntroEffect;
import com.quatatro.common.transition.effect.OutroEffect;
import com.quatatro.common.transition.effect.SingleImageEffect;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;
import com.quatatro.common.transition.TransitionRepository;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideShowApplication;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.main.MainActivity;
import com.prirovik.slideshow.main.model.VideoClip;
import com.prirovik.slideshow.main.sticker.StickerBitmapRenderer;
import com.prirovik.slideshow.message.MessageUtils;
import com.prirovik.slideshow.photo.video.view.VideoCallback;
import com.prirovik.slideshow.photo.video.view.VideoView;
import com.prirovik.slideshow.photo.video.playback.PlayerCallback;
import com.prirovik.slideshow.photo.video.playback.PlayerControls;
import com.prirovik.slideshow.photo.video.playback.TransitionGenerator;
import com.prirovik.slideshow.photo.video.playback.TransitionStrategy;
import com.prirovik.slideshow.photo.video.playback.VideoPlayer2;
import com.prirovik.slideshow.photo.video.storage.VideoTempFiles;
import com.prirovik.slideshow.photo.video.task.ExportFinishedTask;
import com.prirovik.slideshow.preview.PreviewProActivity;
import com.prirovik.slideshow.preview.listener.PreviewListener;
import com.prirovik.slideshow.preview.export.VideoExporter;
import com.prirovik.slideshow.utils.AspectUtils;
import com.prirovik.slideshow.utils.MediaUtils2;
import com.prirovik.videorecorder.bitmap.BitmapLoader;
import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.BitmapRecorder;
import com.prirovik.videorecorder.bitmaprecorder.LayeredRecorder;
import com.prirovik.videorecorder.bitmaprecorder.pipeline.RecordingPipeline;
import com.prirovik.videorecorder.bitmaprecorder.render.layer.RenderLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.mock.AbstractMockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorder;
import com.prirovik.videorecorder.bitmaprecorder.source.BitmapSourceFactory;
import com.prirovik.videorecorder.bitmaprecorder.source.StringBitmapSource;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives two recorders: a MockRecorder for on-screen preview and a BitmapRecorder that writes the
 * exported file. The PlayerControls methods are mapped as shown: stop toggles play and pause,
 * setSpeed seeks by fraction, and seekTo and getDuration store and return timeOffset.
 */
public class VideoExportPresenter implements PlayerControls, VideoCallback, PreviewListener {

    private PlayerCallback playback;
    private MainActivity activity;
    private VideoView view;
    private List<Photo> photos;
    private BitmapRecorder exportRecorder;
    private TransitionStrategy slideSource;
    private int maxSize;
    private int aspectRatio;
    private int width;
    private int height;
    private String outputPath;
    private VideoExporter saver;
    private AbstractMockRecorder recorder;
    private PreviewProActivity.PreviewListener callback;
    private String audioPath;
    private int timeOffset = 0;
    private int duration;
    private int totalDuration;
    private boolean firstRun;
    private VideoClip config;
    private List<StickerSelection> stickers;
    private BitmapCache bitmapCache;

    public VideoExportPresenter(MainActivity activity, int maxSize, List<Photo> photos, VideoClip clip, int transitionIndex, int aspectRatio, int duration) {
        this.activity = activity;
        this.view = activity;
        this.maxSize = maxSize;
        this.photos = photos;
        this.duration = duration;
        this.aspectRatio = aspectRatio;
        // Cache budget is a tenth of the maximum heap, so a 256 MB heap gives about 25.6 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.1d);
        bitmapCache = new BitmapCache(cacheSize);

        // config must be set before setupRecorder, which hands it to VideoPlayer2. setRange must
        // run after it, because it needs slideSource.
        this.config = clip;
        // Keeps the setRange call from the constructor from starting a recording. Later setRange
        // calls restart the preview.
        this.firstRun = true;
        setupRecorder();
        setRange(transitionIndex, duration);
    }

    /**
     * width and height are still 0 on the first call, so computeSize always runs then. After that
     * it runs again only when the smaller side reaches maxSize.
     */
    private void setupRecorder() {
        int size = Math.min(width, height);
        if (width == 0 || height == 0 || size >= this.maxSize) {
            computeSize();
        }
        int fps = 30;
        if (aspectRatio == 0) {
            slideSource = new TransitionGenerator(photos, width, height, AspectUtils.AspectMode.ORIGINAL);
        } else if (aspectRatio == 1) {
            slideSource = new TransitionGenerator(photos, width, height, AspectUtils.AspectMode.SQUARE);
        } else {
            slideSource = new TransitionGenerator(photos, width, height);
        }
        playback = new VideoPlayer2(this);
        ((VideoPlayer2) playback).setClip(config);
        saver = new VideoExporter(this);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The third argument is width * height * 12, so a 720x720 preview gives 6,220,800.
        recorder = new MockRecorder(bitmap, fps, width * height * 12);
        recorder.setListener(new RecorderListener() {
            @Override
            public void onProgress(int curPos, int max) {
                // totalDuration is taken from the preview recorder's reported maximum. setSpeed
                // and export completion depend on it.
                if (totalDuration != max) {
                    totalDuration = max;
                }
                if (view != null) {
                    view.onPlaybackProgress(curPos, max);
                    // The player position is kept relative to timeOffset. With curPos 5000 and
                    // timeOffset 2000 it seeks to 3000.
                    playback.onProgress(curPos - timeOffset);
                }
            }

            @Override
            public void onStart() {
                if (view != null) {
                    view.onPlaybackEnd();
                }

            }

            @Override
            public void onComplete(boolean success) {
                view.onPlayVisibilityChanged(View.VISIBLE);
                playback.onReset();
                if (view != null) {
                    view.onPlaybackReset();
                }
                if (!success) {
                    activity.showMockError(null);
                }
            }
        });
        if (view != null && view.getRecorderView() != null) {
            view.getRecorderView().setRecorder(recorder);
        }
    }

    @Override
    public void play() {
        startRecording();
    }

    private void startRecording() {
        // Any running preview is stopped first, so an empty photo list leaves the preview stopped.
        // The check also protects buildIntroEffect, which reads photos.get(0).
        stopRecording();
        if (photos == null || photos.size() == 0) {
            return;
        }
        LayeredRecorder layeredRecorder = new LayeredRecorder();
        layeredRecorder.setRecorder(recorder);
        recorder.setSink(layeredRecorder);
        Layer effect = buildIntroEffect();
        layeredRecorder.addLayer(effect);
        List<Layer> records = slideSource.getRecords();
        layeredRecorder.addLayers(records);

        recorder.start();
        playback.onPlay();
    }

    private void stopRecording() {
        if (recorder.isRunning()) {
            recorder.stop(true);
        }
    }

    @Override
    public void setRange(int selIndex, int duration) {
        // Index 0 uses the repository's transition list. Other indexes are shifted down by one
        // before going to TransitionFactory.
        if (selIndex == 0) {
            List<TransitionItem> list = TransitionRepository.getInstance().getTransitions();
            slideSource.updateTransitions(list, photos, duration);
        } else {
            selIndex -= 1;
            TransitionItem selItem = TransitionFactory.create(selIndex);
            selItem.setDuration(duration);
            if (selItem instanceof SingleImageEffect) {
                slideSource.generateDefaultTransitions(photos, duration);
            } else {
                slideSource.generateTransitions(selIndex, photos, duration);
            }
        }
        if (firstRun) {
            firstRun = false;
        } else {
            startRecording();
        }
    }

    private void restart() {
        if (config != null) {
            startRecording();
            playback.onPlay();
        }
    }

    @Override
    public void stop() {
        // A visible play button resumes the preview; otherwise it is paused.
        if (view.getPlayButtonVisibility() == View.VISIBLE) {
            resume2();
        } else {
            pausePlayback2();
        }
    }

    private void resume2() {
        view.onPlayVisibilityChanged(View.GONE);
        // A paused recording resumes where it was. Otherwise the pipeline is rebuilt from the
        // start.
        if (recorder.isRunning()) {
            recorder.resume();
        } else {
            startRecording();
        }
        if (playback != null) {
            playback.onPlay();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (recorder != null) {
            pausePlayback2();
            // speed is treated as a fraction of totalDuration, so 0.5 with 10000 seeks to 5000.
            recorder.seek((int) (speed * totalDuration));
            ((VideoPlayer2) playback).pause();
        }
    }

    @Override
    public void seekTo(int position) {
        timeOffset = position;
    }

    @Override
    public int getDuration() {
        return timeOffset;
    }

    private void pausePlayback2() {
        view.onPlayVisibilityChanged(View.VISIBLE);
        recorder.pause();
        playback.onPause();
    }

    @Override
    public void exportVideo(int outputWidth, PreviewProActivity.PreviewListener listener) {
        // A second export request is ignored while an export is still recording.
        if (exportRecorder != null && exportRecorder.isRunning()) {
            return;
        }
        callback = listener;
        pausePlayback2();
        outputPath = VideoTempFiles.createOutputPath();
        // Height comes from the width and the aspect ratio, then is rounded down to a multiple of
        // 10. For example, 1080 / 1.6 = 675 becomes 670.
        int sz = (int) (outputWidth / SizeOptionsView.AspectRatio.getRatio(aspectRatio));
        // height rounded down to a multiple of 10
        sz = (sz / 10) * 10;
        try {
            Bitmap bitmap = Bitmap.createBitmap(outputWidth, sz, Bitmap.Config.RGB_565);
            int fps = 30;
            // The buffer argument is sized from the width squared, so 1080 gives 13,996,800.
            exportRecorder = new BitmapRecorder(outputPath, bitmap, fps, outputWidth * outputWidth * 12);
            exportRecorder.setListener(new RecorderListener() {

                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onComplete(boolean success) {
                    Analytics.logEvent("homepage_slideshow_done");
                    if (success) {
                        MyVideo video = new MyVideo();
                        video.setVideoFilePath(outputPath);
                        // With no offset left to trim, the recorded file is delivered as it is.
                        // Otherwise the clip from timeOffset to totalDuration + 1000 is cut first.
                        if (timeOffset >= totalDuration) {
                            if (listener != null) {
                                MediaUtils2.saveToGallery(activity, video.getVideoFilePath(), totalDuration);
                                listener.onComplete(video);
                            }
                        } else {
                            if (playback instanceof VideoPlayer2) {
                                ((VideoPlayer2) playback).exportClip(timeOffset, totalDuration + 1000, result -> deliverResult(listener, video, result));
                            } else {
                                if (listener != null) {
                                    MediaUtils2.saveToGallery(activity, video.getVideoFilePath(), totalDuration);
                                    listener.onComplete(video);
                                }
                            }
                        }

                    } else if (listener != null) {
                        listener.onCancel();
                    }
                }

                private void deliverResult(PreviewProActivity.PreviewListener listener, MyVideo video, String path) {
                    // An empty clip path falls back to delivering the untrimmed recording. A
                    // non-empty one goes to saver.
                    if (TextUtils.isEmpty(path)) {
                        if (listener != null) {
                            MediaUtils2.saveToGallery(activity, video.getVideoFilePath(), totalDuration);
                            listener.onComplete(video);
                        }
                    } else {
                        saver.exportTo(path, video);
                    }
                }

                @Override
                public void onProgress(int position, int duration) {
                    if (listener != null) {
                        // Progress is capped at 99 while recording; completion is reported through
                        // onComplete. 2970 of 3000 gives 99. With 0 of 0, NaN casts to 0.
                        int progress = (int) (((float) position / (float) duration) * 100);
                        if (progress >= 99) {
                            progress = 99;
                        }
                        listener.onProgress(progress);
                    }
                }
            });
            // Layers go in this order: stickers, intro, photo records, then outro.
            RecordingPipeline layeredTransmitter = new RecordingPipeline();
            layeredTransmitter.setRecorder(exportRecorder);
            exportRecorder.setSink(layeredTransmitter);
            if (stickers != null && !stickers.isEmpty()) {
                for (int i = 0; i < stickers.size(); i++) {
                    StickerSelection selection = stickers.get(i);
                    layeredTransmitter.addSticker(new StickerBitmapRenderer(selection), selection.getLayer(), selection.getSlot());
                }

            }
            Layer introLayer = buildIntroEffect();
            layeredTransmitter.addLayer(introLayer);
            List<Layer> records = slideSource.getRecords();
            layeredTransmitter.addLayers(records);
            Layer outroEffect = buildOutroEffect();
            layeredTransmitter.addLayer(outroEffect);
            int endTime = layeredTransmitter.getTotalDuration() + outroEffect.getDuration();
            // The source set by setSource is loaded as a bitmap and drawn over the full output
            // frame from 0 to endTime.
            if (!TextUtils.isEmpty(audioPath)) {
                RenderLayer renderLayer = new RenderLayer();
                renderLayer.setFrame(bitmapCache.loadBitmap(audioPath));
                computeSize();
                renderLayer.setBounds(new Rect(0, 0, outputWidth, sz));
                layeredTransmitter.addRenderLayer(renderLayer, 0, endTime);
            }
            exportRecorder.start();
            // Shows the name of the first transition once recording starts.
            MessageUtils.show(activity.getString(slideSource.getTransition(0).getNameRes()));
        } catch (Exception e) {
            if (listener != null) {
                listener.onCancel();
            }
        }


    }

    /**
     * The smaller screen side, capped at maxSize, sets the long edge. With sz 1080, modes 0 and 1
     * give 1080x1080 and mode 2 gives 864x1080. Mode 3 gives 540x1080, mode 4 gives 1080x607, mode 6
     * gives 810x1080, mode 7 gives 1080x720, and any other value gives 607x1080.
     */
    private void computeSize() {
        int outputSize = Math.min(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        int sz = Math.min(maxSize, outputSize);
        if (aspectRatio == 1 || aspectRatio == 0) {
            width = sz;
            height = sz;
        } else if (aspectRatio == 2) {
            width = (int) (sz * 4 / 5f);
            height = sz;
        } else if (aspectRatio == 3) {
            width = (int) (sz * 8 / (float) 16);
            height = sz;
        } else if (aspectRatio == 4) {
            width = sz;
            height = (int) (sz * 9 / (float) 16);
        } else if (aspectRatio == 6) {
            width = (int) (sz * 3 / 4f);
            height = sz;
        } else if (aspectRatio == 7) {
            width = sz;
            height = (int) (sz * 2 / 3f);
        } else {
            width = (int) (sz * 9 / (float) 16);
            height = sz;
        }
    }

    public void setStickers(List<StickerSelection> stickers) {
        this.stickers = stickers;
    }

    /**
     * The intro uses only the first photo for half of duration, so photos must not be empty.
     */
    private Layer buildIntroEffect() {
        TransitionItem item = new IntroEffect();
        item.setDuration(duration / 2);
        List<Photo> introPhotoid = new ArrayList<>();
        introPhotoid.add(photos.get(0));
        return slideSource.buildRecord(item, introPhotoid);
    }

    /**
     * The outro uses the last photo and keeps the default duration of OutroEffect.
     */
    private Layer buildOutroEffect() {
        TransitionItem item = new OutroEffect();
        List<Photo> outroPhotoUri = new ArrayList<>();
        outroPhotoUri.add(photos.get(photos.size() - 1));
        return slideSource.buildRecord(item, outroPhotoUri);
    }

    @Override
    public void cancelExport() {
        if (exportRecorder != null && exportRecorder.isRunning()) {
            exportRecorder.stop(false);
        }
    }

    @Override
    public void pausePlayback() {
        pausePlayback2();
    }

    @Override
    public void hideControls() {
        view.onTabSelected(View.GONE);
    }

    @Override
    public void onExportFinished(boolean success, MyVideo video) {
        if (success) {
            MediaUtils2.saveToGallery(activity, video.getVideoFilePath(), totalDuration);
            String path = Environment.getExternalStorageDirectory() + "/slideshow/temp/";
            FileUtils.clearDirectory(path, true);
            if (callback != null) {
                callback.onComplete(video);
            }
            // The temporary recording is deleted only when the delivered file lives at a different
            // path, so a file delivered as it is stays.
            boolean clearTempInput = !TextUtils.equals(video.getVideoFilePath(), outputPath);
            if (clearTempInput) {
                File tempFile = new File(outputPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            new ExportFinishedTask().execute();
        } else {
            ToastHelper.show(R.string.photo_edit_video_merge_failure);
            if (callback != null) {
                callback.onCancel();
            }
        }

    }

    @Override
    public void resume() {
        // Releasing here also releases the export recorder, through setCallback(null).
        playback.onRelease();
        setCallback(null);
    }

    @Override
    public boolean isPlaying() {
        // Reports only the export recorder, never the preview.
        return exportRecorder != null && exportRecorder.isRunning();
    }

    @Override
    public int getCurrentPosition() {
        // Sums only the photo records; the intro and outro are not included.
        int pos = 0;
        for (Layer layer : slideSource.getRecords()) {
            pos += layer.getDuration();
        }
        return pos;
    }

    public void setConfig(VideoClip config) {
        this.config = config;
        // The preview restarts only for a VideoPlayer2, and restart also needs a non-null config.
        if (playback != null && playback instanceof VideoPlayer2) {
            ((VideoPlayer2) playback).setClip(config);
            restart();
        }
    }

    @Override
    public void setSource(String source) {
        audioPath = source;
    }

    @Override
    public void onDetach() {

    }

    /**
     * The music could not be opened: the preview and the export go on without it.
     */
    @Override
    public void onClipInvalid() {
        config = null;
    }

    @Override
    public void setCallback(PreviewProActivity.PreviewListener callback) {
        this.callback = callback;
        // Clearing the callback releases the export recorder and nulls it, so the next exportVideo
        // builds a new one.
        if (callback == null && exportRecorder != null) {
            exportRecorder.release();
            exportRecorder = null;
        }
    }

    /**
     * Bitmaps are cached by path inside the heap budget given to the constructor and stretched
     * with FIT_XY.
     */
    class BitmapCache extends BitmapSourceFactory {

        BitmapCache(int size) {
            super(SlideShowApplication.getInstance(), size);
        }

        BitmapFrame loadBitmap(String path) {
            return createCachedSource(new AssetBitmapLoader(path, ScaleMode.FIT_XY), path);
        }
    }

    class AssetBitmapLoader extends StringBitmapSource {

        AssetBitmapLoader(String source, BitmapLoader loader) {
            super(source, loader);
        }

        @Override
        protected Bitmap decodeBitmap(String source, int sampledWidth, int sampledHeight) {
            // copy the asset into the external cache so it can be decoded from a file path
            File target = new File(SlideShowApplication.getInstance().getExternalCacheDir(), source);
            // The source may contain directories, so the mirrored path under the external cache
            // needs its parents created.
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            VideoTempFiles.copyAsset(source, target, SlideShowApplication.getInstance().getAssets());
            return super.decodeBitmap(target.getAbsolutePath(), sampledWidth, sampledHeight);
        }
    }
}
