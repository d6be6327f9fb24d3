/*
 * Holds shared string keys, ad type names, partner identifiers and timing values for the ad layer.
 * All time values are in milliseconds.
 */
package com.velsavan.ad.common;

public class AdConstant {
    /**
     * Log tag prefix; AdBannerManager joins it with a section name such as "Banner ->".
     */
    public static final String TAG = "ZAD:";

    public static final String ZAD_LOCAL_SETTING = "zad_local_setting";

    public static final String AD_TYPE_REWARDED_VIDEO = "rewardedVideo";
    public static final String AD_TYPE_INTERSTITIAL = "interstitial";
    /**
     * Also the SharedPreferences key under which AdBannerManager stores its enabled flag.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_NATIVE = "native";

    public static final String AD_KEY_LOCALSTOREDCONFIG         = "com.zenad.store.config";
    public static final String AD_KEY_LOCALSTOREDAPPVERSION     = "com.zenad.store.appversion";
    public static final String AD_KEY_LOCALSTOREDSDKVERSION     = "com.zenad.store.sdkversion";
    public static final String AD_KEY_DISABLELOADCONFIGFROMSERVER= "com.zenad.get.adconfig.disabled";

    public static final String AD_KEY_NEEDCHECKGOOGLEAGEPOLICY = "com.zenad.store.needcheckgoogleagepolicy";

    /**
     * 60 * 1000 = 60,000 ms, one minute. The banner cache and bid intervals have the same value,
     * and the bid timeout is 10,000 ms.
     */
    public static final long AD_CACHE_INTERVAL  = 60 * 1000L;
    public static final long AD_BANNER_CACHE_INTERVAL  = 60 * 1000L;
    public static final long AD_BID_INTERVAL    = 60 * 1000L;
    public static final long AD_BID_TIMEOUT     = 10 * 1000L;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, for both ad types.
     */
    public static final long AD_VALIDITY_PERIOD_INTERSTITIAL = 60L * 60L * 1000L;
    public static final long AD_VALIDITY_PERIOD_REWARDED_VIDEO = 60L * 60L * 1000L;

    /**
     * The debug values equal the release ones, so both builds use the same one-hour window.
     */
    public static final long AD_VALIDITY_PERIOD_INTERSTITIAL_DEBUG = 60L * 60L * 1000L; // 广告有效期
    public static final long AD_VALIDITY_PERIOD_REWARDED_VIDEO_DEBUG = 60L * 60L * 1000L; // 广告有效期

    public static final String AD_CONFIG_TAG = "prirovik-ads-3.0";
    public static final long AD_CONFIG_VERSION = 1L;

    /**
     * AdBannerManager uses this as the key whose presence in the banner2 config map selects
     * BannerManagerV2.
     */
    public static final String AD_PARTNER_DEFAULT  = "default";

    /**
     * Partner identifiers are compared with equals against an ad unit's partner field, so spelling
     * and case must match the configuration exactly.
     */
    public static final String AD_PARTNER_ADMOB    = "admob";
    public static final String AD_PARTNER_FYBER    = "fyber";
    public static final String AD_PARTNER_CHARTBOOST= "chartboost";
    public static final String AD_PARTNER_UNITY    = "unity";
    public static final String AD_PARTNER_APPLOVIN = "applovin";
    public static final String AD_PARTNER_APPLOVIN_MAX = "applovinMax";
    public static final String AD_PARTNER_IRON_SOURCE = "ironSource";
    public static final String AD_PARTNER_MINTEGRAL= "mintegral";
    public static final String AD_PARTNER_AMAZON   = "amazon";
    public static final String AD_PARTNER_ADCOLONY = "adcolony";
    public static final String AD_PARTNER_VUNGLE   = "vungle";
    public static final String AD_PARTNER_INMOBI   = "inmobi";
    public static final String AD_PARTNER_HELIUM   = "helium";
    public static final String AD_PARTNER_BYTEDANCE= "bytedance";
    public static final String AD_PARTNER_BYTEDANCE_EXPRESS= "bytedanceExpress";


    public static final String AD_PARTNER_VERIZON  	= "verizon";
    public static final String AD_PARTNER_SMAATO    = "smaato";
    /**
     * This is also the only partner AdCacheLimitation registers when it is created, with a limit
     * of 100 loads per hour.
     */
    public static final String AD_PARTNER_FACEBOOK  = "facebook";
    public static final String AD_PARTNER_BIDDING20  = "facebookbidding20";

    public static final String AD_MEDIATION_PROVIDER_PRIROVIK = "prirovik";
    public static final String AD_MEDIATION_PROVIDER_MAX = "max";
}
