/*
 * Builds the circle-in transition in two parts. For the in-duration, a CircleInLayer combines the
 * outgoing frame with the incoming frame, which is given a small random offset. For the
 * out-duration, the incoming frame is held still. Its variant is always 0, and the factory passes
 * no variant to this type.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.CircleInLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class CircleInTransition extends TransitionItem {

    CircleInTransition() {
        this.variant = 0;
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_circle_in;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_circle_in;
    }


    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();

        TranslateLayer translateGroup = new TranslateLayer(to);
        int max_width = 60;
        int max_height = 60;

        // The two coin flips choose the first two translation arguments: one of (60,0), (-60,0),
        // (0,60) or (0,-60), each with chance one quarter. i chooses the axis that keeps 60 and j
        // negates it.
        int i = (int) (Math.random() * 2);
        if (i == 0) {
            max_height = 0;
        } else {
            max_width = 0;
        }

        int j = (int) (Math.random() * 2);
        if (j == 0) {
            if (max_width > 0)
                max_width = -max_width;
            if (max_height > 0)
                max_height = -max_height;
        }

        translateGroup.setTranslation(max_width, max_height, 0, 0);
        CircleInLayer l = new CircleInLayer(translateGroup, from);
        l.setDuration(getInDuration());

        // The range runs from 1.4 down to 0.
        l.setRange(1.4f, 0.0f);
        group.addLayer(l);

        // This still tail lasts getOutDuration, so the two parts sum to getDuration; outDuration
        // is always kept as duration minus inDuration.
        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());

        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_circlein";
    }
}
