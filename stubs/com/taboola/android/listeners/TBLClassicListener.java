// Stand-in for Taboola's com.taboola.android.listeners.TBLClassicListener (recommendations are not rebuilt): the
// events of a widget, with the SDK's defaults (a click is left to the SDK; a resize needs nothing).
package com.taboola.android.listeners;

public abstract class TBLClassicListener {

    /**
     * @return true to let the SDK open the clicked item, false when the app handled it.
     */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    public void onResize(int height) {
    }
}
