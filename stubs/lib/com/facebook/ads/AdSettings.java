// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Audience Network SDK's AdSettings (6.0): test mode, test devices and the data
 * processing options the app sets.
 */
public class AdSettings {
    private static boolean testMode = false;
    private static final List<String> testDevices = new ArrayList<>();
    private static String[] dataProcessingOptions = new String[0];
    private static int dataProcessingCountry = 0;
    private static int dataProcessingState = 0;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void addTestDevices(Collection<String> deviceHashes) {
        if (deviceHashes != null) {
            testDevices.addAll(deviceHashes);
        }
    }

    public static List<String> getTestDevices() {
        return Collections.unmodifiableList(testDevices);
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options != null ? options.clone() : new String[0];
        dataProcessingCountry = country;
        dataProcessingState = state;
    }

    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions.clone();
    }

    public static int getDataProcessingCountry() {
        return dataProcessingCountry;
    }

    public static int getDataProcessingState() {
        return dataProcessingState;
    }
}
