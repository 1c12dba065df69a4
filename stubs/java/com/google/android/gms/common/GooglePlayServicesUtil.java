/*
 * A stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil,
 * not the real library: the older static form of GoogleApiAvailability.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return GoogleApiAvailability.errorDialog(activity, errorCode);
    }
}
