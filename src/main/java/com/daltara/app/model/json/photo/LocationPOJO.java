/*
 * Holds a latitude and longitude fixed at construction, with no setters and no range check on
 * either value.
 */
package com.daltara.app.model.json.photo;

public class LocationPOJO {
    private double latitude;
    private double longitude;

    public LocationPOJO(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
