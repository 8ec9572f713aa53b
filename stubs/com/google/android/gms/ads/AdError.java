// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (ads are not rebuilt): the code, message and
// domain of an ad failure.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }
}
