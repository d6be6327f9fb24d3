package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem (19.x).
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
