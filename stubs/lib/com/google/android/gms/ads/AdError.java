// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdError (19.x): code, message and domain of a failure.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "', domain='" + domain + "'}";
    }
}
