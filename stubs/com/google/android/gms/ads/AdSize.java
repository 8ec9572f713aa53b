// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (no served version has the Ad Manager API the
// app calls; ads are not rebuilt): a width and height in dp, with the sizes the app names.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** A size that follows the ad's content. */
    public static final AdSize FLUID = new AdSize(-3, -4);
    /** The full screen width. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
