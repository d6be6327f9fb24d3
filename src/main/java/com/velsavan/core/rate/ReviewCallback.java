package com.velsavan.core.rate;

/**
 * Called once the in-app review request has ended, whatever its outcome.
 */
public interface ReviewCallback {
    void onComplete();
}
