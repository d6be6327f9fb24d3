package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Builds the partner's ad instance for an ad unit, or returns null when it has none.
 */
public interface InstanceCreator {
    AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener);

    AdInstance createBanner(Adunit adunit, AdInstanceListener listener);
}
