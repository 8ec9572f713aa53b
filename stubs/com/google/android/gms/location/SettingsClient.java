// Stand-in for Play services' com.google.android.gms.location.SettingsClient (Play services are not on this
// machine): checks a request against the device's own location settings (LocationManager). A high-accuracy request
// needs the GPS provider, any other one GPS or network. When they are off, the task fails with a
// ResolvableApiException that opens the system's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean met = true;
        for (LocationRequest request : locationSettingsRequest.getLocationRequests()) {
            boolean needsGps = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            met &= needsGps ? gps : (gps || network);
        }
        if (met) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ResolvableApiException("Location settings not satisfied.",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
