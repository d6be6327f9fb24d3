/*
 * Makes the opening layer from the from frame alone: a DynamicLayer in CenterToTop mode running
 * its range from 0 to 1 over the in-duration, then a StaticLayer holding the photo for the
 * out-duration. The to frame is never drawn.
 */
package com.quatatro.common.transition.effect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.DynamicLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

/**
 * The opening of a video: the first photo grows from nothing to full size, then holds.
 */
public class IntroEffect extends SingleImageEffect {

    @Override
    public int getNameRes() {
        // 0 is never a valid Android resource id, so there is no name to show; the icon below is
        // the same.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();
        DynamicLayer grow = new DynamicLayer(from);
        grow.setMode(DynamicLayer.Mode.CenterToTop);
        // Starting at 0 and ending at 1 is what makes the photo grow in; OutroEffect uses the
        // reverse.
        grow.setRange(0.0f, 1.0f);
        grow.setDuration(getInDuration());
        group.addLayer(grow);

        StaticLayer hold = new StaticLayer(from);
        hold.setDuration(getOutDuration());
        group.addLayer(hold);
        return group;
    }

    /**
     * Not one of the factory's types.
     */
    @Override
    public int getType() {
        return -1;
    }
}
