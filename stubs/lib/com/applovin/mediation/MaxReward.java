package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX MaxReward (9.x).
 */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
