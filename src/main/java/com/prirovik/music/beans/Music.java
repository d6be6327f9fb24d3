package com.prirovik.music.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirovik.music.api.ApiClient;

/**
 * One track. Online tracks have a file type in media and an http downloadUrl (a path relative to
 * the music API is resolved against its base URL); a device track has an empty media and its file
 * path as downloadUrl. play and loading are the preview state shown by the rows.
 */
public class Music implements Parcelable {

    private String id;
    private String name;
    /** milliseconds */
    private long duration;
    private String media;
    private String downloadUrl;

    private transient boolean play;
    private transient boolean loading;

    public Music() {
    }

    public Music(Track track) {
        this.id = track.getId();
        this.name = track.getName();
        this.duration = Math.round(track.getDuration() * 1000);
        this.media = track.getFileType();
        this.downloadUrl = track.getDownloadUrl();
    }

    public Music(String id, String name, long duration, String media, String downloadUrl) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.media = media;
        this.downloadUrl = downloadUrl;
    }

    protected Music(Parcel in) {
        id = in.readString();
        name = in.readString();
        duration = in.readLong();
        media = in.readString();
        downloadUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public String getMedia() {
        return media;
    }

    public String getDownloadUrl() {
        if (downloadUrl != null && media != null && !media.isEmpty() && !downloadUrl.contains("://")) {
            return ApiClient.baseUrl() + downloadUrl;
        }
        return downloadUrl;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeString(media);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
