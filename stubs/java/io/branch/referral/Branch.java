/*
 * A stand-in for Branch (io.branch.referral.Branch), not the real library: deep-link attribution
 * is not rebuilt. A session opens at once and reports no referring link: empty parameters and no
 * error.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Log.i("Branch", "session opened with " + data);
        if (callback != null) {
            callback.onInitFinished(new JSONObject(), null);
        }
        return true;
    }

    public void closeSession() {
        Log.i("Branch", "session closed");
    }
}
