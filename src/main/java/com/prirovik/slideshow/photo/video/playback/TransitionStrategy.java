/*
 * Contract for building transitions between consecutive photos and the layers that render them.
 * TransitionGenerator implements it, and each generate or update call replaces the lists that
 * getRecords and getTransition read.
 */
package com.prirovik.slideshow.photo.video.playback;

import com.quatatro.common.transition.effect.TransitionItem;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.zenutilis.Photo;

import java.util.List;

public interface TransitionStrategy {
    TransitionItem getTransition(int index);

    Layer buildRecord(TransitionItem transitionItem, List<Photo> photos);

    List<Layer> getRecords();

    void generateTransitions(int type, List<Photo> photos, int duration);

    void generateDefaultTransitions(List<Photo> photos, int duration);

    void updateTransitions(List<TransitionItem> transitionItems, List<Photo> photos, int duration);
}
