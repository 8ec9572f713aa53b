// Stand-in for Teads' tv.teads.sdk.TeadsSDK (the SDK is not served; ads are not rebuilt): creates in-read
// placements whose requests get no ad.
package tv.teads.sdk;

import android.content.Context;

public final class TeadsSDK {

    public static final TeadsSDK INSTANCE = new TeadsSDK();

    private TeadsSDK() {
    }

    public InReadAdPlacement createInReadPlacement(Context context, int pid, AdPlacementSettings settings) {
        return new InReadAdPlacement();
    }
}
