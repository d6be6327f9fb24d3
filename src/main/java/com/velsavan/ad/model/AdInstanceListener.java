package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;

/**
 * Receives the load and show results of ad instances (implemented by AdInstanceGroup).
 */
public interface AdInstanceListener {
    void onAdLoadSucceed(AdInstance adInstance);

    void onAdLoadFailed(AdInstance adInstance, AdError error);

    void onAdOpened(AdInstance adInstance);

    void onAdOpenFailed(AdInstance adInstance);

    void onAdRewarded(AdInstance adInstance);

    void onAdClicked(AdInstance adInstance);

    void onAdClosed(AdInstance adInstance);
}
