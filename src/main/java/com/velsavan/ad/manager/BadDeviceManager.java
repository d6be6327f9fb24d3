/*
 * Decides whether an ad network should be skipped on the current device. For "admob" it matches
 * the device codename against lists chosen by API level, and for "vungle" it checks only for a
 * pre-Lollipop release. One shared instance holds an enabled flag that is persisted in
 * SharedPreferences. init must run before setEnabled, because setEnabled writes through the stored
 * preferences. In production builds the checks apply whatever the flag says.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BadDeviceManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final BadDeviceManager INSTANCE = new BadDeviceManager();

    public static BadDeviceManager getInstance() {
        return INSTANCE;
    }

    private Map<String, Boolean> statusCache;

    public BadDeviceManager() {
        statusCache = new HashMap<>();
    }

    /**
     * Stays null until init runs, and setEnabled dereferences it, so init must be called first.
     */
    SharedPreferences prefs;
    /**
     * Starts true so the device checks apply even if the flag is read before init loads the stored
     * value.
     */
    private boolean enabled = true;
    private final String key = "baddevice.manager.enabled";

    public void init(SharedPreferences prefs) {
        this.prefs = prefs;
        // A missing key yields true, so a fresh install starts with the checks on.
        this.enabled = prefs.getBoolean(key, true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // commit writes synchronously, so the new value is on disk before this returns and a later
        // init reads it back.
        prefs.edit().putBoolean(key, enabled).commit();
        LogTool.e("ZAD:BadDeviceManager ->", "setEnabled: " + enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Checks the current device against known device lists per API level.
    private boolean isBadDevice() {
        // This list covers API 24 through 28. The version ranges of the lists overlap, so a device
        // on API 24 or 25 is tested against three lists in turn.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            String[] badDevices = {
                    "j3y17lte",
                    "j3popeltemtr",
                    "on5xelte",
                    "j5y17lte",
                    "j7velte",
                    "j7xelte",
                    "j7y17lte",
                    "on7xelte",
                    "j7topeltevzw",
                    "j7topeltespr",
                    "jackpotlte",
                    "jackpotltecan",
                    "a10",
                    "gtaxlwifi",
                    "gta2xlwifi",
                    "gta3xlwifi",
                    "gt58wifi",
                    "gt510wifi",
                    "dreamlte",
                    "dreamqltechn",
                    "dreamqltecan",
                    "dreamqltesq",
                    "dream2lte",
                    "dream2qltesq",
                    "SCV36",
                    "starqltesq",
                    "starlte",
                    "star2qltesq",
                    "SC-02K",
                    "SCV40",
                    "crosshatch",
                    "SH-01L",
                    "MZW",
                    "cedric",
                    "j4lte",
                    "j5xnlte",
                    "HWMRD-M1",
                    "gtelwifiue",
                    "j6primelte",
                    "j4primelte",
                    "lavender",
                    "j6lte",
                    "SO-01H",
            };
            // The lookup is an exact, case-sensitive match on Build.DEVICE, and the set is rebuilt
            // on every call. The first matching list returns true, and the later lists are not
            // checked.
            if (new HashSet<>(Arrays.asList(badDevices)).contains(Build.DEVICE)) {
                return true;
            }
        }

        // Covers API 24 through 27, so API 28 devices are not tested against these names.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            String[] badDevices = {
                    "gts210vewifi",
                    "gts28vewifi",
                    "F5121",
                    "HS8937QC",
                    "E6653",
                    "h1",
                    "heroqlteatt",
                    "E5823",
                    "HWFIG-H",
                    "HS8937QCs",
                    "hero2lte",
                    "herolte",
                    "P00C_2",
                    "kinzie",
                    "F8331",
                    "gts210veltecan",
                    "hero2qltetmo",
                    "F5122",
                    "zeroflte",
            };

            if (new HashSet<>(Arrays.asList(badDevices)).contains(Build.DEVICE)) {
                return true;
            }
        }

        // Applies only to API 19 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String[] badDevices = {
                    "gtelwifi",
                    "goyavewifi",
                    "grandneove3g",
                    "grandprimelte",
                    "xcover3lte",
                    "heatqlte",
                    "gtel3g",
                    "j1pop3g",
                    "hwG620S-L01",
                    "OrangeFova",
                    "T1881R",
                    "htc_a11ul",
                    "j13g",
                    "draconis",
                    "goyave3g",
                    "a3ulte",
                    "hwY635",
                    "kccat6",
                    "D2303",
                    "serranovelte",
                    "matissevewifi",
                    "m3",
                    "hwt1821l",
                    "SGP611",
                    "coreprimelte",
                    "l5320",
            };
            if (new HashSet<>(Arrays.asList(badDevices)).contains(Build.DEVICE)) {
                return true;
            }
        }

        // Covers API 23 through 25. For example, an API 25 device named here misses the first two
        // lists, skips the API 19 block, and returns true here.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            String[] badDevices = {
                    "Blackview",
                    "BV6000S",
                    "magc6737m_65_n",
                    "t10_e3c6_g",
                    "p10_m3f4_g",
                    "BV7000_Pro",
                    "TERRA_PAD_1004_6.0",
                    "S60",
                    "U16_Max",
                    "t8_e8c1_g",
                    "k06td_a",
                    "M1",
                    "C_NOTE",
                    "A9_Pro",
                    "g15v97_kw_u8_4m",
                    "t10_e3c5_g",
                    "OUKITEL",
                    "F04J",
                    "k06ntd_a",
                    "kxd6753_65_n560",
                    "U7_Plus",
            };
            if (new HashSet<>(Arrays.asList(badDevices)).contains(Build.DEVICE)) {
                return true;
            }
        }
        // Reached only when no list matched. The codename is logged to help extend the lists.
        Log.i("ZAD:BadDeviceManager ->", "Current device: " + Build.DEVICE);

        return false;
    }

    public boolean isBadDeviceFor(String sspName) {
        // Production ignores the flag, so only non-production builds can turn the checks off. For
        // example, a non-production build with enabled false returns false for every network.
        if (AdManager.isProduction() || enabled) {
            if ("admob".equals(sspName)) {
                return isBadDevice();
            } else {
                // Any other name, including null, gives false, because the equals call is made on
                // the literal. For example, "vungle" on API 19 gives true, and "vungle" on API 21
                // gives false.
                return "vungle".equals(sspName) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            }
        }
        return false;
    }
}
