/*
 * Builds the slide transition. Over the in-duration, a ParallelLayer runs the incoming frame with
 * no translation and the outgoing frame translated by one unit in a direction chosen by the
 * variant. Then the incoming frame is held still for the out-duration. Unlike PushTransition, only
 * the outgoing frame is translated.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.ParallelLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class SlideTransition extends TransitionItem {

    SlideTransition() {
        // Truncation gives a variant from 0 to 3, each equally likely.
        this.variant = (int) (Math.random() * 4);
    }

    SlideTransition(int variant) {
        super(variant);
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_slide;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_slide;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();

        ParallelLayer l2 = new ParallelLayer();

        TranslateLayer translateGroup = new TranslateLayer(to);

        translateGroup.setDuration(getInDuration());
        l2.addLayer(translateGroup);

        TranslateLayer tf = new TranslateLayer(from);
        tf.setDuration(getInDuration());

        float off_x, off_y;

        // Variant 0 gives (0,-1), 1 gives (0,1), 2 gives (-1,0) and 3 gives (1,0), the opposite
        // sign of PushTransition's offset for the same variant. Values above 3 act like 3 and
        // negative values act like 1.
        if (variant < 2) {
            off_x = 0;
        } else if (variant == 2) {
            off_x = -1;
        } else {
            off_x = 1;
        }
        if (variant > 1) {
            off_y = 0;
        } else if (variant == 0) {
            off_y = -1;
        } else {
            off_y = 1;
        }
        // The offset goes only into the last two arguments; the first two stay 0.
        tf.setTranslation(0.0f, 0.0f, off_x, off_y);
        l2.addLayer(tf);

        group.addLayer(l2);

        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());
        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_slide";
    }
}
