package com.prirovik.slideshow;

import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos and canvas of the slideshow being made, shared by the arrange screen and the editor:
 * the editor stores them when the user leaves it, and the arrange screen reloads them.
 */
public class SlideshowSession {
    private static final SlideshowSession INSTANCE = new SlideshowSession();

    private int fitType = 1;
    private List<Photo> photos = new ArrayList<>();

    public static SlideshowSession getInstance() {
        return INSTANCE;
    }

    public synchronized int getFitType() {
        return fitType;
    }

    public synchronized void setFitType(int fitType) {
        this.fitType = fitType;
    }

    /**
     * A copy, so later changes to the caller's list do not reach the session.
     */
    public synchronized List<Photo> getPhotos() {
        return new ArrayList<>(photos);
    }

    public synchronized void setPhotos(List<Photo> photos) {
        this.photos = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
    }
}
