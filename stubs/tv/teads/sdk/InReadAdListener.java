// Stand-in for Teads' tv.teads.sdk.InReadAdListener (ads are not rebuilt): the events of an in-read placement.
package tv.teads.sdk;

import tv.teads.sdk.renderer.InReadAdView;

public interface InReadAdListener {

    void onAdReceived(InReadAdView inReadAdView, AdRatio adRatio);

    void adOpportunityTrackerView(AdOpportunityTrackerView trackerView);

    void onAdExpandedToFullscreen();

    void onAdCollapsedFromFullscreen();

    void onAdClosed();

    void onFailToReceiveAd(String failReason);

    void onAdError(int code, String description);

    void onAdImpression();

    void onAdClicked();

    void onAdRatioUpdate(AdRatio adRatio);
}
