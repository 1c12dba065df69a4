/*
 * A stand-in for Localytics' com.localytics.android.ReferralReceiver, not the real library: it
 * logs the install referrer it is handed.
 */
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Localytics", "referrer: " + intent.getStringExtra("referrer"));
    }
}
