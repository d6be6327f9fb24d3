package com.velsavan.ad.model.po;

/**
 * One ad unit of the ad config, filled by Gson from the keys of the same names.
 */
public class Adunit {
    public String id;
    public String partner;
    public double ecpm;
    public boolean isBidding;
    /**
     * Seconds after which closing a rewarded video grants the reward; 0 or less turns it off.
     */
    public long autoRewardAfterSeconds;

    @Override
    public String toString() {
        return "Adunit{" +
                "id='" + id + '\'' +
                ", partner='" + partner + '\'' +
                ", ecpm=" + ecpm +
                ", isBidding=" + isBidding +
                '}';
    }
}
