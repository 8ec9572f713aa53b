// Stand-in for Teads' tv.teads.sdk.AdOpportunityTrackerView (ads are not rebuilt): an empty view.
package tv.teads.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOpportunityTrackerView extends FrameLayout {

    public AdOpportunityTrackerView(Context context) {
        super(context);
    }
}
