/*
 * Builds the push transition. Over the in-duration, a ParallelLayer translates the incoming and
 * outgoing frames by a one-unit offset chosen by the variant. Then the incoming frame is held
 * still for the out-duration.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.ParallelLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class PushTransition extends TransitionItem {

    PushTransition() {
        // Truncation gives a variant from 0 to 3, each equally likely.
        this.variant = (int) (Math.random() * 4);
    }

    PushTransition(int variant) {
        super(variant);
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_default;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_default;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();
        float off_x, off_y;
        // These two chains map variant 0 to (0,1), 1 to (0,-1), 2 to (1,0) and 3 to (-1,0). Values
        // above 3 behave like 3. Negative values behave like 1, since they fail both variant == 0
        // and variant > 1.
        if (variant < 2) {
            off_x = 0;
        } else if (variant == 2) {
            off_x = 1;
        } else {
            off_x = -1;
        }
        if (variant > 1) {
            off_y = 0;
        } else if (variant == 0) {
            off_y = 1;
        } else {
            off_y = -1;
        }
        ParallelLayer l = new ParallelLayer();

        TranslateLayer translateGroup = new TranslateLayer(to);
        translateGroup.setTranslation(off_x, off_y, 0.0f, 0.0f);
        translateGroup.setDuration(getInDuration());
        l.addLayer(translateGroup);

        TranslateLayer tf = new TranslateLayer(from);
        // The outgoing frame gets the negated offset as its last two arguments. For variant 2, the
        // incoming layer receives (1,0,0,0) and the outgoing one (0,0,-1,0).
        tf.setTranslation(0.0f, 0.0f, -off_x, -off_y);
        tf.setDuration(getInDuration());
        l.addLayer(tf);
        group.addLayer(l);

        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());
        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_push";
    }
}
