/*
 * Builds a two-part layer sequence for a wipe between two frames: first a FenceLayer that runs
 * over the in-duration in one of four directions, then the incoming frame held still for the
 * out-duration, so the whole item lasts in plus out. The variant fixed at construction picks the
 * direction when createLayer runs, and the name, icon, type number and key identify the item to
 * its callers.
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

/**
 * A wipe: the outgoing frame is wiped off in one piece towards one side (the variant), uncovering the
 * incoming frame.
 */
public class ExtraTransition extends TransitionItem {

    ExtraTransition() {
        // Picks a random variant from 0 to 3, which selects the wipe direction.
        this.variant = (int) (Math.random() * 4);
    }

    /**
     * The variant is kept as given; any value other than 0, 1 or 2 ends in the leftward wipe
     * below.
     */
    ExtraTransition(int variant) {
        super(variant);
    }

    @Override
    public int getNameRes() {
        return R.string.photo_edit_video_transition_wipe;
    }

    @Override
    public int getIconRes() {
        return R.drawable.photo_edit_video_transition_wipe;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        SequenceLayer group = new SequenceLayer();
        // One strip over the unmoving incoming frame.
        FenceLayer wipe = new FenceLayer(new TranslateLayer(to), from, 1);
        // The range runs from 1 down to 0, the reverse of the 0 to 1 used for IntroEffect's grow.
        wipe.setRange(1.0f, 0);
        wipe.setDuration(getInDuration());
        switch (variant) {
            case 0:
                wipe.setDirection(StripLayer.Direction.ToBottom);
                break;
            case 1:
                wipe.setDirection(StripLayer.Direction.ToTop);
                break;
            case 2:
                wipe.setDirection(StripLayer.Direction.ToRight);
                break;
            // Takes 3 and every out-of-range variant.
            default:
                wipe.setDirection(StripLayer.Direction.ToLeft);
                break;
        }
        group.addLayer(wipe);

        // Holds the incoming frame once the wipe is done, so the sequence ends on it.
        StaticLayer layer = new StaticLayer(to);
        layer.setDuration(getOutDuration());
        group.addLayer(layer);
        return group;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getKey() {
        return "homepage_slideshow_transition_wipe";
    }
}
