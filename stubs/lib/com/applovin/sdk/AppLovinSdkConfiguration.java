// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

import java.util.Locale;

/**
 * Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (9.x), handed over when the SDK has
 * started.
 */
public class AppLovinSdkConfiguration {
    private final String countryCode = Locale.getDefault().getCountry();

    public String getCountryCode() {
        return countryCode;
    }
}
