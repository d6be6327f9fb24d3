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
