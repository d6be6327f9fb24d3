/*
 * Builds the dynamic transition. During the in-duration, a ParallelLayer runs the incoming frame
 * and a DynamicLayer over the outgoing frame together; the incoming frame is shifted by a random
 * 60 along one axis. After that, the incoming frame is held still for the out-duration. The
 * variant chooses the DynamicLayer's mode and is random from 0 to 7 unless it is given.
 */
package com.quatatro.common.transition.effect;

import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.DynamicLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.ParallelLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

public class DynamicTransition extends TransitionItem {

    DynamicTransition() {
        // Math.random() is below 1, so the product truncates to 0 through 7, one of the eight
        // modes below, each with chance one eighth.
        this.variant = (int) (Math.random() * 8);
    }

    DynamicTransition(int variant) {
        super(variant);
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_dynamic;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_dynamic;
    }


    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();

        ParallelLayer l2 = new ParallelLayer();

        TranslateLayer translateGroup = new TranslateLayer(to);
        int max_width = 60;
        int max_height = 60;
        // Same coin flips as the other offset transitions. The first two translation arguments
        // become one of (60,0), (-60,0), (0,60) or (0,-60); the last two are 0.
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
        translateGroup.setDuration(getInDuration());
        l2.addLayer(translateGroup);

        DynamicLayer t = new DynamicLayer(from);

        // The variants come in pairs: each even value picks a CenterTo mode and the next odd value
        // picks the matching plain mode. A variant outside 0 to 7 can come only through the int
        // constructor or setVariant, and it sets no mode.
        switch (variant) {
            case 0:
                t.setMode(DynamicLayer.Mode.CenterToRightTop);
                break;
            case 1:
                t.setMode(DynamicLayer.Mode.RightTop);
                break;
            case 2:
                t.setMode(DynamicLayer.Mode.CenterToLeft);
                break;
            case 3:
                t.setMode(DynamicLayer.Mode.Left);
                break;
            case 4:
                t.setMode(DynamicLayer.Mode.CenterToTop);
                break;
            case 5:
                t.setMode(DynamicLayer.Mode.Top);
                break;
            case 6:
                t.setMode(DynamicLayer.Mode.CenterToLeftTop);
                break;
            case 7:
                t.setMode(DynamicLayer.Mode.LeftTop);
                break;
            default:
                break;
        }


        // The range runs from 1.0 down to 0, and the length is the same in-duration as the
        // translated incoming frame.
        t.setRange(1.0f, 0.0f);
        t.setDuration(getInDuration());
        l2.addLayer(t);

        group.addLayer(l2);

        // Both parallel parts last the in-duration and this tail lasts the out-duration, so the
        // whole runs for getDuration.
        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());

        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_dynamic";
    }
}
