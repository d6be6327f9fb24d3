package com.velsavan.core;

/**
 * Told whether a consent prompt was shown, and when the user accepted it.
 */
public interface ZenUserConsentListener {
    void onUserConsentPromptedResult(boolean isPrompted);

    void onUserConsentAccepted();
}
