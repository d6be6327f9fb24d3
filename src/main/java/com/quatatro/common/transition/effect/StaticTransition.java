/*
 * Makes a single StaticLayer over the outgoing frame for the whole getDuration, with no in/out
 * split. Name, icon and type are all 0, and the factory never creates it.
 */
package com.quatatro.common.transition.effect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StaticLayer;

public class StaticTransition extends TransitionItem {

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
        StaticLayer layer = new StaticLayer(from);
        layer.setDuration(getDuration());
        return layer;
    }

    @Override
    public int getType() {
        return 0;
    }
}
