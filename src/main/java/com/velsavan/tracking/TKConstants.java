/*
 * Shared string constants for the tracking module: a log tag, a config tag and version string,
 * provider names that must match entries in the tracking config JSON, standard event names and the
 * parameter keys those events use.
 */
package com.velsavan.tracking;

public class TKConstants {
    /**
     * Used as the tag on every error that TKConfigLoader logs.
     */
    public static final String LOG_TAG = "ztk";
    public static final String TK_CONFIG_TAG = "prirovik-tracking-3.0";
    public static final String VERSION = "0.1.0";

    // ************* provider, these should be same with provider in tracking config json file
    public static final String ZENTRACKING_PROVIDER_FACEBOOK = "facebook";
    public static final String ZENTRACKING_PROVIDER_FIREBASE = "firebase";
    public static final String ZENTRACKING_PROVIDER_ADJUST = "adjust";
    public static final String ZENTRACKING_PROVIDER_CLIENTHTTP = "clientHTTP";

    // ************* zentracking event
    public static final String ZENTRACKING_EVENT_STANDARD_PURCHASE = "purchase";
    public static final String ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED = "level_achieved";
    public static final String ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT = "unlock_achievement";
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN = "tutorial_begin";
    public static final String ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE = "tutorial_complete";

    /**
     * Unlike the events above, the two ad event values carry a "ztk_" prefix, so the sent name is
     * not just the lower-cased constant suffix.
     */
    public static final String ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION = "ztk_ad_impression";
    public static final String ZENTRACKING_EVENT_STANDARD_AD_CLICK = "ztk_ad_click";


    // ************* zentracking parameter
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CURRENCY = "currency";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID = "contentId";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE = "revenue";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_LEVEL = "level";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ACHIEVEMENTID = "achievementId";
    public static final String ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE = "adType";
}
