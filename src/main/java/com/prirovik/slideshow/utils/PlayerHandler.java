/*
 * Polls a player's position on the main thread. Each public constructor wraps its player's
 * getCurrentPosition in a PositionSource and binds the handler to the main looper, so onProgress
 * always runs there. After a caller sends MSG_START, each handling reports the position and posts
 * the next MSG_START 50 ms later. MSG_STOP drops the pending one, which ends the loop.
 */
package com.prirovik.slideshow.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirovik.player.AudioPlayer;
import com.prirovik.player.VideoPlayer2;

/**
 * Follows a playing player: message 3 starts reading its position every 50 ms and handing it to
 * the callback, message 2 stops.
 */
public class PlayerHandler extends Handler {

    public static final int MSG_STOP = 2;
    public static final int MSG_START = 3;
    private static final long INTERVAL_MS = 50;

    private final PositionSource source;
    private final ProgressCallback callback;

    public PlayerHandler(AudioPlayer player, ProgressCallback callback) {
        this(() -> player.getCurrentPosition(), callback);
    }

    public PlayerHandler(VideoPlayer2 player, ProgressCallback callback) {
        this(() -> player.getCurrentPosition(), callback);
    }

    private PlayerHandler(PositionSource source, ProgressCallback callback) {
        super(Looper.getMainLooper());
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                // Clearing queued starts first keeps a single polling chain; a second MSG_START
                // sent while polling would otherwise double the callback rate.
                removeMessages(MSG_START);
                callback.onProgress(source.getPosition());
                sendEmptyMessageDelayed(MSG_START, INTERVAL_MS);
                break;
            case MSG_STOP:
                removeMessages(MSG_START);
                break;
        }
    }

    public interface ProgressCallback {
        void onProgress(int position);
    }

    private interface PositionSource {
        int getPosition();
    }
}
