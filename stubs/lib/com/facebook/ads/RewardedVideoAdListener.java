package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's RewardedVideoAdListener (6.0).
 */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
