/*
 * A stand-in for Google Analytics' com.google.android.gms.analytics.Tracker, not the real
 * library: it logs each hit with the screen name set at the time, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "screen " + screenName + ": " + hit);
    }
}
