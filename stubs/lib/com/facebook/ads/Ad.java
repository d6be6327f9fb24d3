package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's Ad (6.0).
 */
public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
