package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (19.x).
 */
public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(LoadAdError error);
}
