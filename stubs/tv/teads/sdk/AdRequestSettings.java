// Stand-in for Teads' tv.teads.sdk.AdRequestSettings (ads are not rebuilt): the settings of one ad request.
package tv.teads.sdk;

public class AdRequestSettings {

    private final String pageSlotUrl;

    private AdRequestSettings(String pageSlotUrl) {
        this.pageSlotUrl = pageSlotUrl;
    }

    public static class Builder {

        private String pageSlotUrl;

        public Builder pageSlotUrl(String pageSlotUrl) {
            this.pageSlotUrl = pageSlotUrl;
            return this;
        }

        public AdRequestSettings build() {
            return new AdRequestSettings(pageSlotUrl);
        }
    }
}
