// Stand-in for Teads' tv.teads.sdk.AdRatio (ads are not rebuilt): the shape of a received ad; never built here.
package tv.teads.sdk;

public class AdRatio {

    private AdRatio() {
    }
}
