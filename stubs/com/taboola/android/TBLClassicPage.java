// Stand-in for Taboola's com.taboola.android.TBLClassicPage (recommendations are not rebuilt): takes the page's
// settings and builds its units, which stay empty.
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.Map;

public class TBLClassicPage {

    TBLClassicPage() {
    }

    public void setSerialFetchTimeout(int serialFetchTimeout) {
    }

    public void setPageExtraProperties(Map<String, String> pageExtraProperties) {
    }

    public void setAutoResizeHeight(boolean autoResizeHeight) {
    }

    public TBLClassicUnit build(Context context, String placementName, String mode, int placementType, TBLClassicListener listener) {
        return new TBLClassicUnit(context);
    }
}
