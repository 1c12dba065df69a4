/*
 * A stand-in for the Facebook SDK's com.facebook.FacebookSdk, not the real library: the SDK is
 * not rebuilt, and initializing it only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
