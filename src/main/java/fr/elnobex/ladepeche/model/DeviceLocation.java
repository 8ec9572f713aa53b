/*
 * Stores a device location in Realm as plain fields and rebuilds an android Location from them.
 * Only the provider, coordinates, accuracy and time survive the round trip.
 */
package fr.elnobex.ladepeche.model;

import android.location.Location;

import io.realm.RealmObject;

/**
 * The last known device location, kept in Realm as plain fields (RealmManager keeps one row).
 */
public class DeviceLocation extends RealmObject {

    private String provider;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;

    /**
     * Realm requires a public no-argument constructor.
     */
    public DeviceLocation() {
    }

    public DeviceLocation(Location location) {
        this.provider = location.getProvider();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.time = location.getTime();
    }

    /**
     * Each call builds a new Location, so changing the result does not touch the stored row.
     */
    public Location getLocation() {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
