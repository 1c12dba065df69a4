/*
 * Handles the server's reply to a survey completion. When a body is present, it is parsed with
 * Gson, the matching local snapshot is marked DONE and the returned balances are cached. Whether
 * or not a body arrived, the upload service then gets full progress and success, retried uploads
 * get a toast, and the stored user activity is stamped with the current time.
 */
package com.daltara.app.api.response;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.model.json.photo.CompleteSurveyResponsePOJO;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Preferences;

import java.util.Calendar;

import org.json.JSONObject;

public class CompleteSurveyListener implements Response.Listener<JSONObject> {
    /**
     * Only the Retry value changes behaviour, by adding the confirmation toast after success.
     */
    APIFacade.ApiCallType mType;

    public CompleteSurveyListener(APIFacade.ApiCallType type){
        mType = type;
    }

    @Override
    public void onResponse(JSONObject response) {
        Context ctx = MyApplication.getInstance().getApplicationContext();
        if (response != null){
            CompleteSurveyResponsePOJO completeSurveyResponse = new Gson().fromJson(response.toString(), CompleteSurveyResponsePOJO.class);
            // DONE marks the snapshot as successfully submitted
            PhotoGroup.setSnapshotStatusBySnapshotId(completeSurveyResponse.getSnapshotId(), PhotoGroup.DONE);
            BalanceProvider.getInstance(ctx).cache(completeSurveyResponse.getBalances(), BalanceProvider.Action.SURVEY);
        }

        // Runs even for a null response, so the upload is still reported complete though no
        // snapshot status or balance changes.
        SendingImageService.sendProgress(100);
        SendingImageService.sendSuccess();
        if (mType == APIFacade.ApiCallType.Retry){
            MyApplication.getInstance().showToast("Your pending uploads have been successfully submitted", Toast.LENGTH_SHORT);
        }
        Preferences preferences = Preferences.getInstance(ctx);
        UserActivity userActivity = preferences.get(R.string.pref_user_activity, UserActivity.class);
        // Snap time is wall-clock milliseconds since the epoch, taken when the reply is handled.
        userActivity.setSnapTime(Calendar.getInstance().getTimeInMillis());
        preferences.set(R.string.pref_user_activity, userActivity);
    }
}
