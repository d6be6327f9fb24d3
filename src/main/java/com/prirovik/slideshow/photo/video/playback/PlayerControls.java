package com.prirovik.slideshow.photo.video.playback;

/**
 * 由播放器组件提供播放的各种控制功能，
 * 例如开始，暂停，跳帧，重置等功能
 *
 */
public interface PlayerControls {
    /**
     * 开始播放视频
     */
    void play();

    /**
     * 停止视频播放
     */
    void stop();

    /**
     * Sets the start and end of the range to play.
     */
    void setRange(int start, int end);

    /**
     * 设置视频源
     *
     * @param source
     */
    void setSource(String source);

    /**
     * 设置播放速度
     *
     */
    void setSpeed(float speed);

    /**
     * 当前播放位置
     */
    int getCurrentPosition();

    /**
     * 视频总长度
     */
    int getDuration();

    /**
     * Pauses playback; resume continues it.
     */
    void pausePlayback();

    /**
     * 跳转到指定位置
     *
     * @param index
     */
    void seekTo(int index);

    void resume();

    boolean isPlaying();
}
