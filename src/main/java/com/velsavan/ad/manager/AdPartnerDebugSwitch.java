/*
 * Stores per-partner on/off flags in SharedPreferences under the key "APB_" plus the partner name,
 * and an unset flag reads as on. In production, isPartnerDebugEnabled ignores the stored value and
 * reports every partner as on. Writes use commit(), and any exception is logged rather than
 * thrown.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;

public class AdPartnerDebugSwitch {

    private SharedPreferences prefs;

    private final String partnerKeyPrefix = "APB_";

    public AdPartnerDebugSwitch(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String prefKey(String partnerName) {
        return partnerKeyPrefix + partnerName;
    }

    /**
     * The production check comes first, so flags set by setSwitchState or flipSwitchState only
     * affect non-production builds.
     */
    public boolean isPartnerDebugEnabled(String partnerName) {
        if (AdManager.isProduction()) {
            return true;
        }

        return readSwitchState(partnerName);
    }


    public boolean readSwitchState(String partnerName) {
        String keyName = prefKey(partnerName);
        boolean enabled = prefs.getBoolean(keyName, true);

        return enabled;
    }

    public void setSwitchState(String partnerName, boolean enabled) {
        try {
            String keyName = prefKey(partnerName);

            prefs.edit().putBoolean(keyName, enabled).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.setSwitchState:" + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same default of true as readSwitchState, so flipping a partner that was never set
     * stores false.
     */
    public void flipSwitchState(String partnerName) {
        try {
            String keyName = prefKey(partnerName);
            boolean enabled = prefs.getBoolean(keyName, true);
            prefs.edit().putBoolean(keyName, !enabled).commit();
        } catch (Exception e) {
            LogTool.e("ZAD:", "AdPartnerDebugSwitch.flipPartnerSwitchState: " + e.getLocalizedMessage());
        }
    }
}
