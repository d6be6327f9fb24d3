package com.zentertain.video.medialib;

/**
 * Stand-in for MediaInfo of the media library com.zentertain.video.medialib (served by no
 * registry): what a probe of a media file found. Durations are in seconds.
 */
public class MediaInfo {

    final double mediaDuration;
    final double videoDuration;
    final int width;
    final int height;
    final int rotate;
    final int fps;
    final boolean hasVideo;
    final boolean hasAudio;
    final String videoCodec;

    MediaInfo(double mediaDuration, double videoDuration, int width, int height, int rotate, int fps,
              boolean hasVideo, boolean hasAudio, String videoCodec) {
        this.mediaDuration = mediaDuration;
        this.videoDuration = videoDuration;
        this.width = width;
        this.height = height;
        this.rotate = rotate;
        this.fps = fps;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.videoCodec = videoCodec;
    }

    /** the whole file, seconds */
    public double getMediaDuration() {
        return mediaDuration;
    }

    /** the video stream, seconds */
    public double getVideoDuration() {
        return videoDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** degrees clockwise the picture is turned to be shown upright */
    public int getRotate() {
        return rotate;
    }

    public int getFps() {
        return fps;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /** a video stream that the library can decode, with a size and a length */
    public boolean isSupportVideo() {
        return hasVideo && videoCodec != null && width > 0 && height > 0 && videoDuration > 0;
    }

    /** the video codec's name, e.g. h264; null without video */
    public String getVideoCodec() {
        return videoCodec;
    }
}
