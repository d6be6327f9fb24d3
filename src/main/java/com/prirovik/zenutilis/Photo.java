package com.prirovik.zenutilis;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One photo of the device's gallery as the slideshow uses it: where it is, which album it belongs to, and
 * how it is placed on the canvas (rotation, mirror, fill or fit, zoom, offset, matrix, blurred or coloured
 * background). Intents carry it both as a Parcelable and inside Serializable lists.
 */
public class Photo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public enum ScaleType {
        CENTER_CROP, CENTER_INSIDE
    }

    public static final int FILL_MODE_FILL = 1;
    public static final int FILL_MODE_FIT = 2;

    private String path;
    private String albumName;
    private String groupKey;
    private float rotation;
    private boolean mirror;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int fillMode = FILL_MODE_FILL;
    private float zoomProgress = 50f;
    // 0 is a plain colour background; 50 and 100 are the two blur levels
    private int blurLevel;
    private int bgColor = Color.BLACK;
    // offsets as fractions of the canvas width and height
    private float translateX;
    private float translateY;
    private ParcelableMatrix matrix = new ParcelableMatrix();

    public Photo(String path) {
        this.path = path;
    }

    public Photo(String path, String albumName, String groupKey) {
        this.path = path;
        this.albumName = albumName;
        this.groupKey = groupKey;
    }

    protected Photo(Parcel in) {
        path = in.readString();
        albumName = in.readString();
        groupKey = in.readString();
        rotation = in.readFloat();
        mirror = in.readByte() != 0;
        scaleType = ScaleType.values()[in.readInt()];
        fillMode = in.readInt();
        zoomProgress = in.readFloat();
        blurLevel = in.readInt();
        bgColor = in.readInt();
        translateX = in.readFloat();
        translateY = in.readFloat();
        matrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(albumName);
        dest.writeString(groupKey);
        dest.writeFloat(rotation);
        dest.writeByte((byte) (mirror ? 1 : 0));
        dest.writeInt(scaleType.ordinal());
        dest.writeInt(fillMode);
        dest.writeFloat(zoomProgress);
        dest.writeInt(blurLevel);
        dest.writeInt(bgColor);
        dest.writeFloat(translateX);
        dest.writeFloat(translateY);
        dest.writeParcelable(matrix, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPath() {
        return path;
    }

    /**
     * With checkExists set, a photo whose file is gone (deleted from the gallery since it was picked)
     * answers null, so the recorder skips it.
     */
    public String getPath(boolean checkExists) {
        if (checkExists && (TextUtils.isEmpty(path) || !new File(path).exists())) {
            return null;
        }
        return path;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * The album (bucket) the photo belongs to; photos of one album share it.
     */
    public String getGroupKey() {
        return groupKey;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public int getFillMode() {
        return fillMode;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public float getZoomProgress() {
        return zoomProgress;
    }

    public void setZoomProgress(float zoomProgress) {
        this.zoomProgress = zoomProgress;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    /**
     * The recorder reads the blur level under this name.
     */
    public int getBlurRadius() {
        return blurLevel;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Choosing a colour ends the blurred background.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        this.blurLevel = 0;
    }

    /**
     * The recorder reads the background colour under this name.
     */
    public int getBackgroundColor() {
        return bgColor;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    /**
     * The recorder reads the translation under this name.
     */
    public float getOffsetX() {
        return translateX;
    }

    public float getOffsetY() {
        return translateY;
    }

    public ParcelableMatrix getMatrix() {
        return matrix;
    }

    public void setMatrix(ParcelableMatrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        return TextUtils.equals(path, ((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "Photo{" + path + "}";
    }
}
