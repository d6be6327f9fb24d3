/*
 * Receives the photo list that PickPhotoPresenter hands over after each data change.
 */
package com.prirovik.slideshow.photo.pickphoto.listener;

import com.prirovik.zenutilis.Photo;

import java.util.List;

public interface PhotosListener {
    void onPhotosPicked(List<Photo> photos);
}
