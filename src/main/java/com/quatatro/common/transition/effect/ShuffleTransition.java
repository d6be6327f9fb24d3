package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * This has type 7 but no animation of its own; createRandom never returns it. Each pair gets a
 * random transition instead.
 */
public class ShuffleTransition extends SingleImageEffect {

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_shuffle;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_shuffle;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        // A random transition of the same length and split draws this pair.
        TransitionItem item = TransitionFactory.createRandom();
        item.setDuration(getDuration());
        item.setInDuration(getInDuration());
        return item.createLayer(from, to);
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_shuffle";
    }
}
