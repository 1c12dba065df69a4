/*
 * Immutable request built in a single constructor call from a filename, a location, analytics
 * flags, a part count and a capture time. There are no setters, so every value must be known
 * before construction.
 */
package com.daltara.app.model.json.photo;

public class NotifyZServerRqstPOJO {
    private String filename;
    private LocationPOJO location;
    private AnalyticsPOJO analytics;
    private long parts;
    private long capturedOn;

    /**
     * Arguments run filename, location, analytics, parts, capturedOn. The two longs sit side by
     * side, so swapping parts and capturedOn still compiles.
     */
    public NotifyZServerRqstPOJO(String filename, LocationPOJO location,
                                  AnalyticsPOJO analytics, long parts, long capturedOn) {
        this.filename = filename;
        this.location = location;
        this.analytics = analytics;
        this.parts = parts;
        this.capturedOn = capturedOn;
    }

    public String getFilename() {
        return filename;
    }

    public LocationPOJO getLocation() {
        return location;
    }

    public long getCapturedOn() {
        return capturedOn;
    }

    public AnalyticsPOJO getAnalytics() {
        return analytics;
    }

    public long getParts() {
        return parts;
    }
}
