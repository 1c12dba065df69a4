/*
 * Caches a fetched survey definition as its raw JSON string in preferences, under the receipt or
 * product survey key depending on the flag given at construction. A null response leaves both keys
 * untouched.
 */
package com.daltara.app.api.response;

import android.content.Context;

import com.android.volley.Response;
import com.daltara.app.R;
import com.daltara.app.utils.Prefs;

import org.json.JSONObject;

public class GetSurveyListener implements Response.Listener<JSONObject> {
    private Context mCtx;
    private boolean mIsreceipt;
    
    private static final String TAG = GetSurveyListener.class.getSimpleName();
    
    public GetSurveyListener(Context ctx, boolean isReceipt){
        mCtx = ctx;
        mIsreceipt = isReceipt;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null){
            if (mIsreceipt){
                Prefs.setStringProperty(mCtx, R.string.key_receipt_survey, response.toString());
            }else {
                Prefs.setStringProperty(mCtx, R.string.key_product_survey, response.toString());
            }
        }
    }
}
