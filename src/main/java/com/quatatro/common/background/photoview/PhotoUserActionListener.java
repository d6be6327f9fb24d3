package com.quatatro.common.background.photoview;

/**
 * What the user does to the photo in a {@link PhotoView}.
 */
public interface PhotoUserActionListener {
    /**
     * The photo was dragged.
     */
    void onMove();

    /**
     * A drag or pinch ended: the user placed the photo.
     */
    void onUserTransform();

    /**
     * The photo was pinched to a new size.
     */
    void onPinch();
}
