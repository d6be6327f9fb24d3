/*
 * Carries an integer code and a message explaining why an ad could not be cached or shown.
 * Instances come only from the zadCacheError factory, which forwards to the private constructor
 * and accepts any code without checking it.
 */
package com.velsavan.ad.model.bo;

import android.text.TextUtils;

public class AdError {
    public static final int ERROR_CODE_IS_LOADING = 0;
    public static final int ERROR_CODE_IS_SHOWING = 1;
    public static final int ERROR_CODE_IS_PARTNER_BLOCKED = 2;
    public static final int ERROR_CODE_OVER_LIMITATION = 3;
    public static final int ERROR_CODE_LOWER_PRICE = 4;
    public static final int ERROR_CODE_LOADING_TIMEOUT = 5;

    public static final int ERROR_CODE_PARTNER_NOT_INITIALIZED = 1001;
    public static final int ERROR_CODE_PARTNER_CALLBACK = 1002;
    public static final int ERROR_CODE_INVALID_STATE = 1003;

    private final int errorCode;
    private final String errorMessage;

    private AdError(int code, String message) {
        String msg = message;

        // A null or empty message is replaced with a fixed text, so getErrorMessage never returns
        // null or an empty string.
        if (TextUtils.isEmpty(msg)) {
            msg = "ZAD unknown error";
        }

        this.errorCode = code;
        this.errorMessage = msg;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public static AdError zadCacheError(int code, String message) {
        return new AdError(code, message);
    }
}
