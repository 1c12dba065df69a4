/*
 * A stand-in for Crashlytics (com.crashlytics.android.Crashlytics), not the real library: crash
 * reporting is not rebuilt; what it is given goes to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
