/*
 * Builds one transition, and the Layer that renders it, for each pair of neighbouring photos, and
 * keeps both lists in step so that index i of transitions matches index i of recordings. Each
 * generate or update call clears the lists, decodes frames through a shared PhotoSourceFactory,
 * and finally stores the new transitions in the TransitionRepository singleton. The next generate
 * call reads that stored list back. A saved transition at the same index lends its extra
 * parameters to the new item only if its duration matches.
 */
package com.prirovik.slideshow.photo.video.playback;

import com.quatatro.common.transition.TransitionRepository;
import com.quatatro.common.transition.effect.DefaultTransitionItem;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;
import com.prirovik.slideshow.utils.AspectUtils;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.source.photo.PhotoSourceFactory;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

public class TransitionGenerator implements TransitionStrategy {

    /**
     * Frame source shared by every build call. Its size limit is set once in the constructor.
     */
    private PhotoSourceFactory bitmapCache;
    private List<TransitionItem> transitions;

    //layer of each item
    private List<Layer> recordings;

    public TransitionGenerator(List<Photo> photos, int width, int height, AspectUtils.AspectMode aspectMode) {
        // The limit grows with the square of the photo count, capped at 8. For example, 5 photos
        // give 518400 * 25 = 12960000, and 20 photos give 518400 * 64 = 33177600. A null list uses
        // the cap of 8, and an empty list gives 0.
        int limitCount = 8;
        if (photos != null && photos.size() < 8){
            limitCount = photos.size();
        }
        int limit = (518400 * (limitCount) * (limitCount));
        bitmapCache = new PhotoSourceFactory(limit);
        transitions = new ArrayList<>();

        recordings = new ArrayList<>();
    }

    public TransitionGenerator(List<Photo> photos, int width, int height) {
        int limitCount = 8;
        if (photos != null && photos.size() < 8){
            limitCount = photos.size();
        }
        // Same sizing as the other constructor.
        int limit = (518400 * (limitCount) * (limitCount));
        bitmapCache = new PhotoSourceFactory(limit);
        transitions = new ArrayList<>();

        recordings = new ArrayList<>();
    }

    @Override
    public TransitionItem getTransition(int pos) {
        // Indices follow the photo pairs: transition i joins photo i and photo i + 1. An
        // out-of-range index throws from List.get.
        return transitions.get(pos);
    }

    @Override
    public List<Layer> getRecords() {
        return recordings;
    }

    @Override
    public void generateTransitions(int type, List<Photo> photos, int duration) {
        transitions.clear();
        recordings.clear();

        // photos must be non-null. An empty list leaves both lists empty and stores an empty list
        // in the repository.
        final int size = photos.size();

        for (int i = 0; i < size; i++) {
            // A single photo pairs with itself, giving one transition. Otherwise the last index
            // breaks out, so 3 photos give only the pairs (0,1) and (1,2).
            int next = 1 == size ? 0 : i + 1;
            if (next >= size) break;

            Photo currentPhoto = photos.get(i);
            Photo nextPhoto = photos.get(next);
            BitmapFrame current = bitmapCache.createSourceIfValid(currentPhoto);
            BitmapFrame nextFrame = bitmapCache.createSourceIfValid(nextPhoto);

            TransitionItem item = TransitionFactory.create(type);
            item.setDuration(duration);

            // The repository still holds the previous call's list at this point, because it is
            // replaced only after the loop.
            TransitionItem transition = TransitionRepository.getInstance().getTransitionAt(i);
            //copy transition for params
            if (null != transition && transition.getDuration() == duration) {
                item.setExtra(transition.getExtra());
            }

            transitions.add(item);

            Layer layer = item.createLayer(current, nextFrame);
            recordings.add(layer);
        }

        TransitionRepository.getInstance().setTransitions(transitions);
    }

    @Override
    public void generateDefaultTransitions(List<Photo> photos, int duration) {
        transitions.clear();
        recordings.clear();

        final int size = photos.size();

        for (int i = 0; i < size; i++) {
            int next = 1 == size ? 0 : i + 1;
            if (next >= size) break;

            Photo currentPhoto = photos.get(i);
            Photo nextPhoto = photos.get(next);
            BitmapFrame current = bitmapCache.createSourceIfValid(currentPhoto);
            BitmapFrame nextFrame = bitmapCache.createSourceIfValid(nextPhoto);

            // Same pairing as generateTransitions, but every item comes from createDefault instead
            // of the requested type.
            TransitionItem item = TransitionFactory.createDefault();
            item.setDuration(duration);

            TransitionItem transition = TransitionRepository.getInstance().getTransitionAt(i);
            //copy transition for params
            if (null != transition && transition.getDuration() == duration) {
                item.setExtra(transition.getExtra());
            }

            transitions.add(item);

            Layer layer = item.createLayer(current, nextFrame);
            recordings.add(layer);
        }

        TransitionRepository.getInstance().setTransitions(transitions);

    }

    @Override
    public Layer buildRecord(TransitionItem transition, List<Photo> photos) {
        BitmapFrame current = null;
        BitmapFrame next = null;

        // Only the first two photos are used. With one photo next stays null, and with none both
        // frames are null.
        if (photos.size() > 0) {
            Photo photo = photos.get(0);
            current = bitmapCache.createSourceIfValid(photo);
        }

        if (photos.size() > 1) {
            Photo photo = photos.get(1);
            next = bitmapCache.createSourceIfValid(photo);
        }

        Layer layer = transition.createLayer(current, next);

        return layer;
    }

    @Override
    public void updateTransitions(List<TransitionItem> transitionItems, List<Photo> photos, int duration) {
        recordings.clear();
        transitions.clear();

        final int size = photos.size();

        for (int i = 0; i < size; i++) {
            int next = 1 == size ? 0 : i + 1;
            if (next >= size) break;

            Photo currentPhoto = photos.get(i);
            Photo nextPhoto = photos.get(next);
            BitmapFrame current = bitmapCache.createSourceIfValid(currentPhoto);
            BitmapFrame nextFrame = bitmapCache.createSourceIfValid(nextPhoto);

            TransitionItem item;

            // Caller items are reused and their duration is overwritten in place. A short, null or
            // missing list falls back to DefaultTransitionItem for the remaining pairs.
            if (transitionItems != null && i < transitionItems.size() && transitionItems.get(i) != null) {
                item = transitionItems.get(i);
                if (item.getDuration() != duration) {
                    item.setDuration(duration);
                }
            } else {
                item = new DefaultTransitionItem();
                item.setDuration(duration);
            }

            transitions.add(item);

            Layer layer = item.createLayer(current, nextFrame);
            recordings.add(layer);
        }

        // Stored so the next generateTransitions or generateDefaultTransitions call can copy
        // extras from it.
        TransitionRepository.getInstance().setTransitions(transitions);
    }

}
