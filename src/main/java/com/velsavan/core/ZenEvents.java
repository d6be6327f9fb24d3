/*
 * Holds plain payload classes for consent events. The first wraps the ZenUserConsent object
 * itself. The others carry the privacy-policy or viewed URL, the consent type and, where relevant,
 * whether consent had already been given.
 */
package com.velsavan.core;

public class ZenEvents {
    public static class UserConsentDataChanged {
        /**
         * Package-private, so only code in com.velsavan.core can read it.
         */
        ZenUserConsent userConsent;
        public UserConsentDataChanged(ZenUserConsent userConsent) {
            this.userConsent = userConsent;
        }
    }

    /**
     * Carries the consent state at the moment the prompt was shown.
     */
    public static class UserConsentPrompted {
        public String privacyPolicyUrl;
        public String consentedType;
        public boolean hasGotUserConsent;
        public UserConsentPrompted(String privacyPolicyUrl, String consentedType, boolean hasGotUserConsent) {
            this.consentedType = consentedType;
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.hasGotUserConsent = hasGotUserConsent;
        }
    }

    /**
     * Unlike the prompted and link-viewed events, this one carries no consent flag.
     */
    public static class UserConsentAccepted {
        public String privacyPolicyUrl;
        public String consentedType;
        public UserConsentAccepted(String privacyPolicyUrl, String consentedType) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.consentedType = consentedType;
        }
    }

    /**
     * The URL here is the link the user opened, which need not be the privacy-policy URL.
     */
    public static class UserConsentLinkViewed {
        public String url;
        public String consentedType;
        public boolean hasGotUserConsent;
        public UserConsentLinkViewed(String url, String consentedType, boolean hasGotUserConsent) {
            this.url = url;
            this.consentedType = consentedType;
            this.hasGotUserConsent = hasGotUserConsent;
        }
    }
}
