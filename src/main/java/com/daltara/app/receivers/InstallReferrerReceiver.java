/*
 * Handles the install referrer broadcast. It stores the referrer string in Preferences and passes
 * the same intent on to the Localytics ReferralReceiver. For a referrer starting with SSI, it also
 * sends the rest of the string to an affiliate tracking endpoint as a GET request on the shared
 * Volley queue. Without a referrer extra nothing happens.
 */
package com.daltara.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.localytics.android.ReferralReceiver;
import com.daltara.app.R;
import com.daltara.app.utils.Preferences;

import il.co.taldatro.infrastructure.network.VolleySingleton;
import il.co.taldatro.infrastructure.network.requests.FileRequest;
import il.co.taldatro.infrastructure.utils.Secure;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("referrer")) {
            Preferences preferences = Preferences.getInstance(context);
            String referrer = intent.getStringExtra("referrer");
            preferences.set(R.string.key_referrer, referrer);

            ReferralReceiver localyticsReceiver = new ReferralReceiver();
            localyticsReceiver.onReceive(context, intent);

            // For example, referrer SSIabc123 loses its three-character prefix and becomes abc123,
            // which is sent as the transaction_id query value.
            if (referrer.startsWith("SSI")) {
                String userId = referrer.substring("SSI".length());
                String url = String.format("https://tracking.surveycheck.com/aff_lsr?offer_id=3129&transaction_id=%s", userId);
                FileRequest req = new FileRequest(context, Request.Method.GET, 9200, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success only an MD5 of the request URL is logged, and the response
                        // body is ignored.
                        Log.i("SSI", Secure.md5(url));
                    }
                });
                VolleySingleton.getInstance(context).addToRequestQueue(req);
            }

        }

    }
}
