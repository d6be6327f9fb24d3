package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

/**
 * Nine mirror: the frame nine times, 3 x 3, the neighbours turned over.
 */
public class NineMirrorEffect extends MirrorGridEffect {

    public NineMirrorEffect() {
        super(3, 3);
    }
}
