// Stand-in for Smart AdServer's com.smartadserver.android.library.ui.SASInterstitialManager (ads are not rebuilt):
// loadAd ends, on the main thread, in the listener's onInterstitialAdFailedToLoad (no ad to deliver); nothing is
// ever showable, so show() ends in onInterstitialAdFailedToShow.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

/**
 * The Context argument is dropped in this stub and the placement is stored but never read, while
 * the real manager uses both to request and display an ad.
 */
public class SASInterstitialManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement adPlacement;
    private InterstitialListener interstitialListener;

    public SASInterstitialManager(Context context, SASAdPlacement adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToLoad(this, new Exception("No ad to deliver."));
            }
        });
    }

    /**
     * Always false in this stub, whereas the real manager reports true once an ad has loaded and
     * is ready to display.
     */
    public boolean isShowable() {
        return false;
    }

    public void show() {
        mainHandler.post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToShow(this, new Exception("No ad loaded."));
            }
        });
    }

    public interface InterstitialListener {

        void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager interstitialManager);

        void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager interstitialManager);

        void onInterstitialAdDismissed(SASInterstitialManager interstitialManager);

        void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent);
    }
}
