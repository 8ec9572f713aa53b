// Stand-in for Play services' com.google.android.gms.location.LocationSettingsResponse: the device's settings
// meet the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
