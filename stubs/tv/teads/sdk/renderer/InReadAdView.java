// Stand-in for Teads' tv.teads.sdk.renderer.InReadAdView (ads are not rebuilt): an empty ad view.
package tv.teads.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {

    public InReadAdView(Context context) {
        super(context);
    }
}
