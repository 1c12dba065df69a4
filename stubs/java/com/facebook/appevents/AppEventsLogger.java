/*
 * A stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger, not the real
 * library: app events are logged, not sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activated " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}
