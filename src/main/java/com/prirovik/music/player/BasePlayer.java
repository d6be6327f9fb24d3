/*
 * Wraps one MediaPlayer per loaded file, prepares it asynchronously, and reports start, completion
 * and errors to a PlayerListener. A play request made before preparation finishes is kept in
 * playRequested and carried out in onPrepared. A setup error raised while no listener is set is
 * held in errorPending. It is delivered as code -1 on the next setListener call with a listener.
 */
package com.prirovik.music.player;

import android.media.MediaPlayer;

import java.io.File;

public abstract class BasePlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private String dataSource;
    private MediaPlayer mediaPlayer;
    protected PlayerListener listener;

    private boolean playRequested = false;
    private boolean prepared = false;
    private boolean errorPending = false;

    /**
     * A path that does not exist leaves no MediaPlayer, so later calls do nothing, getDuration
     * returns 0, and only setListener still has an effect.
     */
    void load(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        dataSource = filePath;
        mediaPlayer = new MediaPlayer();

        prepare();
    }

    private void prepare() {
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure releases the MediaPlayer, leaving the player inert, and reports -1
            // in place of a MediaPlayer error code.
            release();
            if (listener != null) {
                listener.onError(-1);
            } else {
                errorPending = true;
            }
        }
    }

    public void play() {
        playRequested = true;

        // Before preparation this only records the request; onPrepared calls play again once the
        // player is ready.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (prepared) {
                mediaPlayer.start();
                if (listener != null) {
                    listener.onPlaybackStarted(mediaPlayer.getDuration());
                }
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && prepared) {
            mediaPlayer.start();
        }
    }

    /**
     * reset returns the MediaPlayer to idle so the same source can be set and prepared again. Any
     * pending play request is dropped.
     */
    public void reload() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            playRequested = false;
            prepared = false;

            prepare();
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            // While playing, the track rewinds in place. Otherwise it is prepared from scratch and
            // a play is requested, which starts when onPrepared fires.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(0);
            } else {
                reload();
                play();
            }
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
        if (errorPending && listener != null) {
            errorPending = false;
            listener.onError(-1);
        }
    }

    // MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(what);
        }
        // Returning false makes MediaPlayer also call onCompletion, so listeners can see an error
        // followed by a completion.
        return false;
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;

        if (playRequested) {
            play();
        }
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }
}
