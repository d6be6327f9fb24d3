package com.prirovik.videorecorder.gl;

/**
 * Hears a recorder start, advance and end. The recorders call {@link #onStart()},
 * {@link #onProgress(int, int)} and {@link #onFinished(boolean)}; the other names are the same
 * events under the names some listeners implement, and are reached through the defaults.
 */
public interface RecorderListener {

    /** recording or playback started */
    default void onStart() {
        onStarted();
        onStateChanged(true);
    }

    default void onStarted() {
    }

    /** true when started, false when ended */
    default void onStateChanged(boolean recording) {
    }

    /** both in milliseconds */
    void onProgress(int time, int duration);

    /** success false when it ended on a failure */
    default void onFinished(boolean success) {
        onComplete(success);
        onStopped(!success);
        onStateChanged(false);
        onFinished();
    }

    default void onComplete(boolean success) {
    }

    default void onStopped(boolean abnormal) {
    }

    default void onFinished() {
    }
}
