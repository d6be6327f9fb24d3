/*
 * Process-wide singleton that groups Photo objects into lists keyed by each photo's group key.
 * addPhoto creates the list for a new key on first use, and removePhoto drops one matching entry
 * from that key's list. Both getters return the live collections, and no method here synchronizes
 * access to them.
 */
package com.prirovik.zenutilis;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoCache {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PhotoCache instance = null;
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private HashMap<String, ArrayList<Photo>> photosByKey = new HashMap<String, ArrayList<Photo>>();

    public static PhotoCache getInstance() {
        if (instance == null) {
            synchronized (PhotoCache.class) {
                if (instance == null) {
                    instance = new PhotoCache();
                }
            }
        }
        return instance;
    }

    public ArrayList<Photo> getPhotos() {

        return photos;
    }

    public HashMap<String, ArrayList<Photo>> getPhotosByKey() {
        return photosByKey;
    }

    /**
     * contains and remove use equals, and only the first equal entry is removed; an emptied list
     * stays in the map under its key.
     */
    public void removePhoto(Photo photo) {
        ArrayList<Photo> photoList = getInstance().getPhotosByKey().get(photo.getGroupKey());
        if (!CollectionUtils.isEmpty(photoList)) {
            if (photoList.contains(photo)) {
                photoList.remove(photo);
            }
        }
    }

    public void addPhoto(Photo photo) {
        ArrayList<Photo> photoList = getInstance().getPhotosByKey().get(photo.getGroupKey());
        if (photoList == null) {
            photoList = new ArrayList<>();
            getInstance().getPhotosByKey().put(photo.getGroupKey(), photoList);
        }
        // Duplicates are allowed, so adding the same photo twice stores it twice.
        photoList.add(photo);
    }
}
