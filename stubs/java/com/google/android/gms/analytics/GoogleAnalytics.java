/*
 * A stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), not the
 * real library: analytics are not rebuilt; its trackers log the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration, which is not read here. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
