/*
 * A stand-in for Google Play services' com.google.android.gms.location.LocationRequest, not the
 * real library: the interval and priority of location updates.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;
    private long fastestInterval;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
