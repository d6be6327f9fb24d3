// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (19.x).
 */
public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(LoadAdError error);
}
