// Stand-in for Smart AdServer's com.smartadserver.android.library.model.SASAdPlacement (the SDK is not served; ads
// are not rebuilt): where an ad would be requested (site, page, format, keyword targeting).
package com.smartadserver.android.library.model;

public class SASAdPlacement {

    private final long siteId;
    private final String pageName;
    private final long formatId;
    private final String keywordTargeting;

    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.pageName = pageName;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
    }
}
