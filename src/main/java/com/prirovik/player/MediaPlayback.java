/*
 * Wraps one MediaPlayer for a single path and tracks two flags. prepared is set by onPrepared and
 * cleared on reload, release or error; playRequested is set by start and cleared by pause, release
 * or error. A start asked for before preparation is remembered and run from onPrepared, so prepare
 * and start may come in either order. Subclasses hook onStarted, onPaused and onReady, and an
 * optional PlayView gets the surface and video size.
 */
package com.prirovik.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.prirovik.player.listener.PlayerListener;
import com.prirovik.player.view.PlayView;

/**
 * The MediaPlayer state kept by the players of this package: prepares a file asynchronously,
 * starts it once prepared when a start was asked for, and forwards start and completion.
 */
abstract class MediaPlayback implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, PlayView.SurfaceListener {

    private static final String TAG = "MediaPlayback";

    protected String path;
    protected MediaPlayer mediaPlayer;
    protected PlayerListener listener;
    protected PlayView playView;
    /**
     * Guards every MediaPlayer call that is only legal after preparation; while it is false, the
     * accessors return 0 or false.
     */
    protected boolean prepared;
    protected boolean playRequested;
    protected float speed = 1f;
    protected float volume = 1f;

    MediaPlayback(String path) {
        this.path = path;
    }

    /**
     * (Re)loads the file. Playback starts when it is prepared if a start is pending.
     */
    public void prepare() {
        // Cleared first so that calls made while the new file loads do not treat the player as
        // ready.
        prepared = false;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset returns an existing player to its idle state, so setDataSource can be
                // called on it again.
                mediaPlayer.reset();
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(path);
            if (playView != null && playView.getSurface() != null) {
                mediaPlayer.setSurface(playView.getSurface());
            }
            // Preparation is asynchronous, so prepared only turns true later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
            // After a bad path or other setup failure no player is left, so start returns early
            // until a later prepare succeeds.
            releasePlayer();
        }
    }

    protected void start() {
        // Set before the checks, so a start asked for before preparation still runs once
        // onPrepared fires.
        playRequested = true;
        // The isPlaying check makes a repeated start a no-op, so onStarted and onProgress fire
        // once per actual start.
        if (mediaPlayer == null || !prepared || mediaPlayer.isPlaying()) {
            return;
        }
        applySpeed();
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
        onStarted();
        if (listener != null) {
            // onProgress is given the total duration in milliseconds, not the current position.
            listener.onProgress(mediaPlayer.getDuration());
        }
    }

    public void pause() {
        playRequested = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // onPaused runs even when nothing was playing, so subclasses must tolerate repeated calls.
        onPaused();
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void release() {
        playRequested = false;
        onPaused();
        if (playView != null) {
            playView.setSurfaceListener(null);
        }
        releasePlayer();
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void applySpeed() {
        // PlaybackParams start a paused player on a device, so they are set only right before
        // start().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Hook run after each start; the video player starts its range watch here.
     */
    protected void onStarted() {
    }

    protected void onPaused() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playView != null) {
            playView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
        onReady();
        // A start asked for while the file was loading runs here; otherwise playback waits for
        // another explicit start.
        if (playRequested) {
            start();
        }
    }

    /**
     * Hook run once the file is prepared, before a pending start.
     */
    protected void onReady() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "playback error " + what + "/" + extra + " on " + path);
        prepared = false;
        playRequested = false;
        onPaused();
        // Returning false makes MediaPlayer call onCompletion next. Because prepared is already
        // false, AudioPlayer's onCompletion then keeps its listener from hearing it.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (playView != null) {
            playView.setVideoSize(width, height);
        }
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceGone() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }
}
