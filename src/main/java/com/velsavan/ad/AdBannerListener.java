package com.velsavan.ad;

/**
 * Told the banner height each time a banner is shown, swapped or hidden (0 when hidden).
 */
public interface AdBannerListener {
    void onAdHeightChanged(int height);
}
