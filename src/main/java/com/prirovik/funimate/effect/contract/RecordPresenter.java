/*
 * Presenter contract exposing a recorder view, recording start and stop, and integer-progress
 * calls for updating, seeking and choosing an effect.
 */
package com.prirovik.funimate.effect.contract;

import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;

public interface RecordPresenter {

    MockRecorderView getRecorderView();

    void startRecording();

    void stopRecording();

    void updateProgress(int progress);

    void seekTo(int progress);

    void selectEffect(int progress);

}
