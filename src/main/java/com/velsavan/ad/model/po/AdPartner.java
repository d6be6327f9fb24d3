/*
 * Plain data holder for one partner's config entry. PartnerInstance.init copies banned into its
 * own flag, and toString prints all three fields.
 */
package com.velsavan.ad.model.po;

/**
 * One partner entry of the ad config.
 */
public class AdPartner {
    public String name;
    public boolean banned;
    public boolean useAsMediationProvider;

    @Override
    public String toString() {
        return "AdPartner{" +
                "name='" + name + '\'' +
                ", banned=" + banned +
                ", useAsMediationProvider=" + useAsMediationProvider +
                '}';
    }
}
