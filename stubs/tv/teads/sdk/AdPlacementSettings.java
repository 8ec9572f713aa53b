// Stand-in for Teads' tv.teads.sdk.AdPlacementSettings (ads are not rebuilt): the settings of a placement.
package tv.teads.sdk;

public class AdPlacementSettings {

    private final boolean debug;

    private AdPlacementSettings(boolean debug) {
        this.debug = debug;
    }

    public static class Builder {

        private boolean debug;

        public Builder enableDebug() {
            this.debug = true;
            return this;
        }

        public AdPlacementSettings build() {
            return new AdPlacementSettings(debug);
        }
    }
}
