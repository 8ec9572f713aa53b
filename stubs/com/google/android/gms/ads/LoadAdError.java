// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (ads are not rebuilt): why an ad request
// failed. The stand-in's requests all end with NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
