/*
 * Drives a ClipPlayer for one VideoClip from progress updates and exports the clip's needed span
 * to a file. setClip must come first: it releases any earlier player and creates a new one only
 * for a clip whose path is non-empty and exists; otherwise it reports onClipInvalid. Progress
 * values are relative to the clip's start. exportClip either returns the clip's own path at once
 * or extracts frames on a worker thread.
 */
package com.prirovik.slideshow.photo.video.playback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.extractor.FrameExtractor2;
import com.prirovik.slideshow.main.ClipPlayer;
import com.prirovik.slideshow.main.model.VideoClip;
import com.prirovik.slideshow.photo.video.view.VideoCallback;

import java.io.File;
import java.io.IOException;

public class VideoPlayer2 implements PlayerCallback {
    private ClipPlayer player;
    private VideoClip clip;
    /**
     * Last absolute position in the source video, computed as progress plus the clip start.
     */
    private int position;
    private VideoCallback listener;

    public VideoPlayer2(VideoCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPlay() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onReset() {
        onPause();
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void onRelease() {
        if (player != null) {
            player.release();
            // Cleared so that every other callback does nothing until setClip creates a new
            // player.
            player = null;
        }
    }

    @Override
    public synchronized void onProgress(int progress) {
        if (player != null && clip != null) {
            int start = clip.getStart();
            int end = clip.getEnd();
            // For example, with start 1000 and end 5000, progress 0 gives 1000, which is not after
            // start, so playback pauses. Progress 200 gives 1200, so playback starts.
            this.position = progress + start;
            if (this.position > start && this.position <= end) {
                // Seeks only when playback resumes, so a running player is left to advance on its
                // own between updates.
                if (!player.isPlaying()) {
                    player.play();
                    player.seekTo(this.position);
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    // prepares a player for the clip, or reports an invalid clip
    public void setClip(VideoClip videoClip) {
        clip = videoClip;
        if (clip == null) {
            onRelease();
            if (listener != null) {
                listener.onClipInvalid();
            }
        } else if (TextUtils.isEmpty(clip.getPath())) {
            onRelease();
            if (listener != null) {
                listener.onClipInvalid();
            }
        } else if (!new File(clip.getPath()).exists()) {
            onRelease();
            if (listener != null) {
                listener.onClipInvalid();
            }
        } else {
            //release the previous player
            onRelease();

            player = new ClipPlayer(videoClip);
        }
    }

    public interface PathCallback {
        void callback(String path);
    }

    public void exportClip(int position, int duration, PathCallback callback) {
        // A null clip yields a null path. The callbacks on these three branches run synchronously
        // on the caller's thread.
        if (clip == null) {
            if (callback != null) {
                callback.callback(null);
            }
        } else if (!clip.isTrimmed() && position == 0) {
            if (callback != null) {
                callback.callback(clip.getPath());
            }
        } else if (position == 0 && clip.getStart() == 0 && (clip.getEnd() - clip.getStart()) >= duration) {
            if (callback != null) {
                callback.callback(clip.getPath());
            }
        } else {
            // Any other case, such as a nonzero position, extracts frames in the background.
            exportInBackground(position, duration, callback);
        }
    }

    private void exportInBackground(int position, int duration, PathCallback callback) {
        // Taken here so a later setClip cannot change the clip this export reads.
        final VideoClip clip = this.clip;
        if (clip != null) {
            // Bound to the main looper, so successful results are delivered on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> doExport(clip, position, duration, handler, callback)).start();
        }
    }

    private void doExport(VideoClip clip, int position, int duration, Handler handler, PathCallback callback) {
        // The extractor is created once and cached on the clip for later exports.
        FrameExtractor2 extractor = clip.getExtractor();
        try {
            if (extractor == null) {
                extractor = FrameExtractor2.create(clip.getPath());
                clip.setExtractor(extractor);
            }

            int start = clip.timeToFrame(position);
            int clipStart = clip.timeToFrame(clip.getStart());
            // Frame count of the trimmed span. The extracted count is the smaller of this and the
            // requested duration in frames.
            int clipCount = clip.timeToFrame(clip.getEnd()) - clipStart;
            int videoDuration = clip.timeToFrame(duration);
            File output = new File(FileUtils.getOutputPath(clip.getPath()));
            if (extractor != null) {
                extractor.extractFrames(output, clipStart, Math.min(clipCount, videoDuration), videoDuration, start);
                handler.post(() -> deliverResult(callback, output));
            } else {
                // Without an extractor, or on the IOException below, the original path is returned
                // directly on the worker thread, not through the handler.
                if (callback != null) {
                    callback.callback(clip.getPath());
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.callback(clip.getPath());
            }
        }
    }

    private static void deliverResult(PathCallback callback, File output) {
        if (callback != null) {
            callback.callback(output.getAbsolutePath());
        }
    }
}
