// Stand-in for Taboola's com.taboola.android.Taboola (the SDK is not served; sponsored recommendations are not
// rebuilt): hands out a page for an article URL.
package com.taboola.android;

public final class Taboola {

    private Taboola() {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage();
    }
}
