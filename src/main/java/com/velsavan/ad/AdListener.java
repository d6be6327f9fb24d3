package com.velsavan.ad;

/**
 * Receives the show results of one ad type (interstitial or rewarded video). slot is the slot
 * given to show, customParams the second argument given there.
 */
public interface AdListener {
    void onAdOpened(String slot, String customParams);

    void onAdOpenFailed(String slot, String customParams);

    /**
     * rewarded is true when the closed ad granted its reward.
     */
    void onAdClosed(String slot, String customParams, boolean rewarded);
}
