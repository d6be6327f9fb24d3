package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

/**
 * Two mirror: the frame's middle band above, its reflection below.
 */
public class TwoMirrorEffect extends MirrorGridEffect {

    public TwoMirrorEffect() {
        super(1, 2);
    }
}
