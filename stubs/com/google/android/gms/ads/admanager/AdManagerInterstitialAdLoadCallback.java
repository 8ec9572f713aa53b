// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback (ads are
// not rebuilt): the outcome of AdManagerInterstitialAd.load.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
