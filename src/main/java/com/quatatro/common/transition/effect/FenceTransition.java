/*
 * Builds the fence transition in two parts. First, a FenceLayer built from the offset incoming
 * frame and the outgoing frame runs for the in-duration, in a direction chosen by the variant.
 * Then the incoming frame is held still for the out-duration. The no-argument constructor draws
 * the variant from 0 to 3.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StripLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.FenceLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class FenceTransition extends TransitionItem {

    FenceTransition() {
        // Truncating a value in [0, 4) gives 0 to 3, matching the four directions below, each
        // equally likely.
        this.variant = (int) (Math.random() * 4);
    }

    FenceTransition(int variant) {
        super(variant);
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_fence;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_fence;
    }


    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();
        TranslateLayer translateGroup = new TranslateLayer(to);
        int max_width = 60;
        int max_height = 60;

        // i picks the axis that keeps 60 and j flips its sign. This gives one of four equally
        // likely leading pairs, such as (-60,0), with the trailing pair 0.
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

        FenceLayer l = new FenceLayer(translateGroup, from, 6);
        // The range runs from 1.0 down to 0, over the in-duration.
        l.setRange(1.0f, 0);
        l.setDuration(getInDuration());
        // Any variant other than 0 to 3 can only come through the int constructor or setVariant,
        // and with no default branch it sets no direction.
        switch (variant) {
            case 0:
                l.setDirection(StripLayer.Direction.ToBottom);
                break;
            case 1:
                l.setDirection(StripLayer.Direction.ToTop);
                break;
            case 2:
                l.setDirection(StripLayer.Direction.ToRight);
                break;
            case 3:
                l.setDirection(StripLayer.Direction.ToLeft);
                break;
        }
        group.addLayer(l);

        // The tail lasts the out-duration, which brings the total to getDuration.
        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());

        group.addLayer(layer);
        return group;
    }


    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_fence";
    }
}
