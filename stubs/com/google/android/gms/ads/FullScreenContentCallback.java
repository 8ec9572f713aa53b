// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback (ads are not rebuilt): the
// events of a full-screen ad, each a no-op the app may override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
