// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX MaxReward (9.x).
 */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
