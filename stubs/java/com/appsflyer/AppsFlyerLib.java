/*
 * A stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (its old static API), not the real
 * library: attribution is not rebuilt; the tracking calls go to the log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "launch of " + context.getPackageName() + " (key " + appsFlyerKey + ")");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event: " + eventName + " = " + eventValue);
    }
}
