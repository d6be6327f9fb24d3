package com.prirovik.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirovik.player.listener.PlayerListener;
import com.prirovik.player.view.PlayView;

/**
 * Plays the range [start, end] of a video in a PlayView, at a chosen speed, with an optional
 * music track in place of the video's own sound. Reaching the end pauses playback and reports
 * onPlayEnd(); stop() then rewinds to the start.
 */
public class VideoPlayer2 extends MediaPlayback {

    /**
     * Asked before each start; playback stays held while it answers false.
     */
    public interface PlayChecker {
        boolean canPlay();
    }

    private static final int CHECK_INTERVAL_MS = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioPlayer musicPlayer;
    private PlayChecker playChecker;
    private int startPosition;
    private int endPosition;
    private boolean completed;

    private final Runnable rangeWatch = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            if (endPosition > 0 && getCurrentPosition() >= endPosition) {
                pause();
                if (listener != null) {
                    listener.onPlayEnd();
                }
                return;
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public VideoPlayer2() {
        super(null);
    }

    public void setDataSource(PlayView view, String path) {
        playView = view;
        this.path = path;
        view.setSurfaceListener(this);
    }

    public void setMusicPath(String musicPath) {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (!TextUtils.isEmpty(musicPath)) {
            musicPlayer = new AudioPlayer(musicPath);
            musicPlayer.prepare();
        }
        // The chosen music replaces the video's own sound.
        volume = musicPlayer != null ? 0f : 1f;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayChecker(PlayChecker checker) {
        playChecker = checker;
    }

    public void setStartPosition(int ms) {
        startPosition = ms;
    }

    public void setEndPosition(int ms) {
        endPosition = ms;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Loads the video and plays it from the start position as soon as it is prepared.
     */
    public void start() {
        if (mediaPlayer == null) {
            prepare();
        }
        resume();
    }

    public void resume() {
        if (playChecker != null && !playChecker.canPlay()) {
            return;
        }
        if (prepared) {
            int position = getCurrentPosition();
            // After the file completed, or outside the range (or at its end), playback begins again
            // at the start.
            if (completed || position < startPosition || (endPosition > 0 && position >= endPosition)) {
                super.seekTo(startPosition);
                seekMusic(0);
            }
            completed = false;
        }
        super.start();
    }

    /**
     * Halts playback and rewinds to the start of the range.
     */
    public void stop() {
        pause();
        super.seekTo(startPosition);
        seekMusic(0);
    }

    @Override
    public void seekTo(int ms) {
        completed = false;
        super.seekTo(ms);
        seekMusic(ms - startPosition);
    }

    private void seekMusic(int ms) {
        if (musicPlayer != null) {
            musicPlayer.seekTo(Math.max(0, ms));
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? super.getCurrentPosition() : startPosition;
    }

    @Override
    protected void onReady() {
        super.seekTo(startPosition);
    }

    @Override
    protected void onStarted() {
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
        handler.removeCallbacks(rangeWatch);
        handler.postDelayed(rangeWatch, CHECK_INTERVAL_MS);
    }

    @Override
    protected void onPaused() {
        handler.removeCallbacks(rangeWatch);
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The file ended before the end position: the range is over all the same.
        handler.removeCallbacks(rangeWatch);
        playRequested = false;
        completed = true;
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        if (listener != null) {
            listener.onPlayEnd();
        }
    }

    @Override
    public void release() {
        super.release();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
