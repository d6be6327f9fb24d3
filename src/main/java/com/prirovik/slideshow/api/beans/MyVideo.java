package com.prirovik.slideshow.api.beans;

import java.io.Serializable;

/**
 * A finished or picked video: the mp4 path and the path of its thumbnail image (empty until one
 * is made). Passed between screens as a Serializable extra ("MY_VIDEO").
 */
public class MyVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoFilePath;
    private String thumbnail;

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
