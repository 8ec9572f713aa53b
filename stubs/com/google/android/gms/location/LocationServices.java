// Stand-in for Play services' com.google.android.gms.location.LocationServices (Play services are not on this
// machine): hands out the settings client that checks the device's location settings.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
