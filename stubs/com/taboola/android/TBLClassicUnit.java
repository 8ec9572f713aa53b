// Stand-in for Taboola's com.taboola.android.TBLClassicUnit (recommendations are not rebuilt): an empty widget view;
// fetchContent gets no recommendations, so the view stays empty and its listener is never called.
package com.taboola.android;

import android.content.Context;
import android.widget.FrameLayout;

public class TBLClassicUnit extends FrameLayout {

    TBLClassicUnit(Context context) {
        super(context);
    }

    public void fetchContent() {
    }
}
