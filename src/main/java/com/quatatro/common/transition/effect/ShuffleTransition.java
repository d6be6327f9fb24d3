package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * This has type 7 but no animation of its own; createRandom never returns it.
 */
public class ShuffleTransition extends TransitionItem {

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
        // This returns null, so callers must handle a missing layer for this type.
        return null;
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
