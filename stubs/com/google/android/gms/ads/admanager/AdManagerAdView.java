// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdView (ads are not rebuilt): an
// empty banner view. Its ad unit can be set once, as in the SDK; loadAd gets no ad, so the view stays empty, and
// keeps the last request (readable by tests).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends FrameLayout {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdManagerAdRequest lastAdRequest;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdManagerAdView.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdManagerAdRequest adRequest) {
        lastAdRequest = adRequest;
    }

    public AdManagerAdRequest getLastAdRequest() {
        return lastAdRequest;
    }
}
