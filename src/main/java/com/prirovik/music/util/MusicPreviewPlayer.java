/*
 * Plays one track preview at a time, building a fresh MediaPlayer for each play call and preparing
 * it asynchronously. It keeps the track's play and loading flags in step with playback. A
 * downloaded track is marked playing at once, while a streamed one stays loading until prepared.
 * Errors, completion and stop clear both flags. Each change is reported through
 * OnPlayStateListener, which the list fragment uses to refresh its adapter.
 */
package com.prirovik.music.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.prirovik.music.beans.Music;

import java.io.File;
import java.io.IOException;

public class MusicPreviewPlayer {

    private MediaPlayer mediaPlayer;
    private OnPlayStateListener stateListener;
    private Music currentMusic;

    public MusicPreviewPlayer(OnPlayStateListener listener) {
        this.stateListener = listener;
    }

    public void play(final Music music) {
        if (music == null) {
            return;
        }
        // Switching tracks clears the previous track's flags, so only the current track shows as
        // playing or loading.
        if (currentMusic != null && currentMusic != music) {
            currentMusic.setPlay(false);
            currentMusic.setLoading(false);
        }
        currentMusic = music;
        try {
            // Any earlier player is released before a new one is built, so two previews never
            // sound together.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (MusicFiles.isDownloaded(music)) {
                    music.setPlay(true);
                    music.setLoading(false);
                    File localFile = MusicFiles.getMusicFile(music);
                    if (localFile != null) {
                        // An empty or missing local file sets no data source. prepareAsync then
                        // throws IllegalStateException, and the outer catch stops the track.
                        if (localFile.exists() && localFile.length() > 0) {
                            mediaPlayer.setDataSource(localFile.getAbsolutePath());
                        }
                    }
                } else {
                    music.setLoading(true);
                    music.setPlay(false);
                    if (!TextUtils.isEmpty(music.getDownloadUrl())) {
                        mediaPlayer.setDataSource(music.getDownloadUrl());
                    }

                }

                if (stateListener != null) {
                    stateListener.onStateChanged();
                }
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        music.setLoading(false);
                        music.setPlay(false);
                        if (stateListener != null) {
                            stateListener.onStateChanged();
                        }
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        music.setPlay(false);
                        music.setLoading(false);
                        if (stateListener != null) {
                            stateListener.onStateChanged();
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();

                            // A downloaded track was already marked playing, so the listener hears
                            // only about a real change, such as a streamed track leaving its
                            // loading state.
                            boolean stateChanged = music.isPlay();
                            music.setLoading(false);
                            music.setPlay(true);

                            if (stateListener != null && !stateChanged) {
                                stateListener.onStateChanged();
                            }

                        }
                    }
                });

                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
                stop();
            }
        } catch (Exception e) {
            // other playback failures stop the track too
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Release failures are ignored so that the flags and the listener below are still
            // updated.
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {

            }

        }
        if (currentMusic != null) {
            currentMusic.setPlay(false);
            currentMusic.setLoading(false);
        }

        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    /**
     * Called after each change to a track's play or loading flags.
     */
    public interface OnPlayStateListener {
        void onStateChanged();
    }
}
