/*
 * Makes a single TranslateLayer over the outgoing frame with range 1.0 to 0. Its length is fixed
 * at 500, whatever the item's durations. Name and icon are 0, the type is 0 like NoneTransition,
 * and the factory never creates it.
 */
package com.quatatro.common.transition.effect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.TranslateLayer;

public class DelayTransition extends TransitionItem {

    @Override
    public int getNameRes() {
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public Layer createLayer(BitmapFrame from, BitmapFrame to) {
        TranslateLayer translate = new TranslateLayer(from);
        translate.setDuration(500);
        translate.setRange(1.0f, 0);
        return translate;
    }

    @Override
    public int getType() {
        return 0;
    }

}
