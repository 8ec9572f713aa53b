// Stand-in for Teads' tv.teads.sdk.InReadAdPlacement (ads are not rebuilt): requestAd ends, on the main thread,
// in the listener's onFailToReceiveAd (no fill).
package tv.teads.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class InReadAdPlacement {

    InReadAdPlacement() {
    }

    /**
     * @return the request's id.
     */
    public UUID requestAd(AdRequestSettings adRequestSettings, InReadAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailToReceiveAd("No fill"));
        return UUID.randomUUID();
    }
}
