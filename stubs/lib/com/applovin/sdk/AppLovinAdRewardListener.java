// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

import java.util.Map;

/**
 * Stand-in for the AppLovin SDK's AppLovinAdRewardListener (9.x).
 */
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
