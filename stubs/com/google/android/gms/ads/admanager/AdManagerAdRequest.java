// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest (ads are not rebuilt):
// the targeting of an ad request. build() takes a copy, so targeting added to the builder afterwards is not in it.
package com.google.android.gms.ads.admanager;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class AdManagerAdRequest {

    private final Bundle customTargeting;
    private final String contentUrl;
    private final Location location;
    private final int httpTimeoutMillis;

    private AdManagerAdRequest(Builder builder) {
        this.customTargeting = new Bundle(builder.customTargeting);
        this.contentUrl = builder.contentUrl;
        this.location = builder.location;
        this.httpTimeoutMillis = builder.httpTimeoutMillis;
    }

    /**
     * The custom targeting keys and values; a list of values is joined with commas.
     */
    public Bundle getCustomTargeting() {
        return new Bundle(customTargeting);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {

        private final Bundle customTargeting = new Bundle();
        private String contentUrl;
        private Location location;
        private int httpTimeoutMillis = 60000;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null) {
                customTargeting.putString(key, TextUtils.join(",", values));
            }
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setHttpTimeoutMillis(int httpTimeoutMillis) {
            this.httpTimeoutMillis = httpTimeoutMillis;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
