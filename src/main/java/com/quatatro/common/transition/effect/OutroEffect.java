/*
 * Makes the closing layer from the from frame alone, mirroring IntroEffect: the photo is held for
 * the out-duration first, then a DynamicLayer in CenterToTop mode runs from 1 to 0 over the
 * in-duration. The to frame is never drawn.
 */
package com.quatatro.common.transition.effect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.DynamicLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;
import com.prirovik.videorecorder.bitmaprecorder.layer.composite.SequenceLayer;

/**
 * The end of a video: the last photo holds, then shrinks away to nothing.
 */
public class OutroEffect extends SingleImageEffect {

    @Override
    public int getNameRes() {
        // 0 is never a valid Android resource id, so there is no name here and no icon below.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();
        StaticLayer hold = new StaticLayer(from);
        hold.setDuration(getOutDuration());
        group.addLayer(hold);

        DynamicLayer shrink = new DynamicLayer(from);
        shrink.setMode(DynamicLayer.Mode.CenterToTop);
        shrink.setRange(1.0f, 0.0f);
        // The shrink takes the in-duration even though it plays last, so an intro and outro with
        // the same durations are exact mirrors.
        shrink.setDuration(getInDuration());
        group.addLayer(shrink);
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
