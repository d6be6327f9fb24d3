package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

/**
 * Four mirror: the frame four times, 2 x 2, the neighbours turned over.
 */
public class FourMirrorEffect extends MirrorGridEffect {

    public FourMirrorEffect() {
        super(2, 2);
    }
}
