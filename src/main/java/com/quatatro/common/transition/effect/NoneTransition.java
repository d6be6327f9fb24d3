/*
 * Builds a transition that sets no translation or range. The incoming and outgoing frames are
 * added to one ParallelLayer, and then the incoming frame is held still for the out-duration. Its
 * type 0 matches the index that createAll gives it.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.ParallelLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class NoneTransition extends TransitionItem {

    @Override
    public int getNameRes() {
        return R.string.none;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_empty;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        int aniTimeMs = getInDuration();
        SequenceLayer group = new SequenceLayer();
        ParallelLayer l2 = new ParallelLayer();

        // Only the incoming layer gets a length, the in-duration. The outgoing TranslateLayer is
        // added with no duration set.
        TranslateLayer delay2 = new TranslateLayer(to);
        delay2.setDuration(aniTimeMs);
        l2.addLayer(delay2);
        l2.addLayer(new TranslateLayer(from));
        group.addLayer(l2);

        // This tail runs for the out-duration, so the two stages sum to getDuration.
        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());
        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getKey() {
        return "slideshow_transition_none";
    }
}
