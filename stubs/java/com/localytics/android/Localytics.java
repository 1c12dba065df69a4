/*
 * A stand-in for Localytics (com.localytics.android.Localytics), not the real library: analytics
 * are not rebuilt; events, dimensions and the push id it is given go to the log.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class Localytics {

    private static final String TAG = "Localytics";

    public static void autoIntegrate(Application application) {
        Log.i(TAG, "integrated with " + application.getPackageName());
    }

    public static void tagEvent(String event) {
        tagEvent(event, null);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "event: " + event + (attributes != null ? ", attributes: " + attributes : ""));
    }

    public static void setCustomDimension(int dimension, String value) {
        Log.i(TAG, "dimension " + dimension + ": " + value);
    }

    public static void setPushRegistrationId(String registrationId) {
        Log.i(TAG, "push registration id: " + registrationId);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "new intent: " + intent);
    }

    public static void upload() {
        Log.i(TAG, "upload");
    }
}
