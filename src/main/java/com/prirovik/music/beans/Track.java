/*
 * Gson target for one track of the API answer. The two snake_case keys are mapped by
 * SerializedName and the other fields by name. Music's constructor later turns the seconds of
 * duration into milliseconds.
 */
package com.prirovik.music.beans;

import com.google.gson.annotations.SerializedName;

/**
 * A track as the music API answers it in v1/tracks.
 */
public class Track {

    private String id;
    private String name;
    /** seconds */
    private double duration;
    private String mood;
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("download_url")
    private String downloadUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getDuration() {
        return duration;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
