// Stand-in for Smart AdServer's com.smartadserver.android.library.ui.SASBannerView (ads are not rebuilt): an empty
// banner view; loadAd ends, on the main thread, in the listener's onBannerAdFailedToLoad (no ad to deliver).
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void loadAd(SASAdPlacement adPlacement) {
        mainHandler.post(() -> {
            if (bannerListener != null) {
                bannerListener.onBannerAdFailedToLoad(this, new Exception("No ad to deliver."));
            }
        });
    }

    public void executeOnUIThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The height the loaded ad needs; an empty banner needs none.
     */
    public int getOptimalHeight() {
        return 0;
    }

    public interface BannerListener {

        void onBannerAdLoaded(SASBannerView banner, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView banner, Exception e);

        void onBannerAdClicked(SASBannerView banner);

        void onBannerAdExpanded(SASBannerView banner);

        void onBannerAdCollapsed(SASBannerView banner);

        void onBannerAdResized(SASBannerView banner);

        void onBannerAdClosed(SASBannerView banner);

        void onBannerAdVideoEvent(SASBannerView banner, int eventType);
    }
}
