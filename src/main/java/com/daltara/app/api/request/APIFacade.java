/*
 * Builds the app's JSON API calls and sends them through the application's shared Volley queue:
 * snapshot upload notices, survey fetch and completion, and settings. Each public method forms a
 * URL from a WSUrl template with MessageFormat, may build a request body, and passes both to
 * makeRequest. makeRequest wraps them in a BaseJSONRequest that carries the shared headers.
 * Responses go to a listener object made for each call, and failures go to an
 * ErrorResponseListener built from the passed context.
 */
package com.daltara.app.api.request;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.api.response.CompleteSurveyListener;
import com.daltara.app.api.response.GetSurveyListener;
import com.daltara.app.api.response.SettingsListener;
import com.daltara.app.api.response.ZServerResponseListener;
import com.daltara.app.api.response.error_listeners.ErrorResponseListener;
import com.daltara.app.model.json.photo.AnalyticsPOJO;
import com.daltara.app.model.json.photo.LocationPOJO;
import com.daltara.app.model.json.photo.NotifyZServerRqstPOJO;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class APIFacade {
    private static final String TAG = APIFacade.class.getSimpleName();

    private static APIFacade instance = null;

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static APIFacade getInstance() {
        if (instance == null) {
            instance = new APIFacade();
        }

        return instance;
    }

    private static boolean sIsInternetAvailable = true;

    private APIFacade() {
    }

    /**
     * Passed to the response listeners so they can tell a first attempt from a retry.
     */
    public enum ApiCallType {
        Regular,
        Retry
    }

    /**
     * Only enqueues the request; it runs asynchronously, and results arrive through the given
     * listeners.
     */
    private void makeRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        MyApplication app = MyApplication.getInstance();
        RequestQueue queue = app.getQueue();
        BaseJSONRequest request = new BaseJSONRequest(method, url, jsonRequest, successListener, errorListener);
        queue.add(request);
    }


    public void notifyZServer(Context ctx, String JPEGName, Location location, boolean isReceipt, boolean isHelpPressed, boolean isRetakePressed, long parts, long currentTimeStamp, ApiCallType apiCallType) {
        String type;
        if (isReceipt) {
            type = "receipt";
        } else {
            type = "product";
        }

        boolean isSurveyEnabled = ctx.getResources().getBoolean(R.bool.survey_enabled);

        // MessageFormat puts the type in {0} and the boolean's text in {1}, so product and true
        // give type=product&survey_following=true.
        String url = MessageFormat.format(WSUrl.Uploaded, type, isSurveyEnabled);

        LocationPOJO locationPOJO = null;
        AnalyticsPOJO analyticsPOJO;
        analyticsPOJO = new AnalyticsPOJO(isHelpPressed, isRetakePressed);

        if (location != null) {
            locationPOJO = new LocationPOJO(location.getLatitude(), location.getLongitude());
        }

        NotifyZServerRqstPOJO notifyZServerRqstPOJO = new NotifyZServerRqstPOJO(JPEGName, locationPOJO, analyticsPOJO, parts, currentTimeStamp);
        // The POJO goes through Gson to a string and then into a JSONObject because makeRequest
        // takes a JSONObject; if parsing throws, the body stays null and the request is still sent
        // without a body.
        String jsonObj = new Gson().toJson(notifyZServerRqstPOJO);

        JSONObject jsonNotifyZServerRqstPOJO = null;
        try {
            jsonNotifyZServerRqstPOJO = new JSONObject(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        makeRequest(Request.Method.POST, url, jsonNotifyZServerRqstPOJO, new ZServerResponseListener(apiCallType), new ErrorResponseListener(ctx));
    }

    public void getSurvey(Activity activity, boolean isReceipt) {
        String type;
        if (isReceipt) {
            type = "receipt";
        } else {
            type = "product";
        }

        String url = MessageFormat.format(WSUrl.SURVEY, type);
        makeRequest(Request.Method.GET, url, null, new GetSurveyListener(activity, isReceipt), new ErrorResponseListener(activity));
    }

    public void completeSurvey(Context ctx, JSONObject jsonObject, String id, ApiCallType type) {
        String url = MessageFormat.format(WSUrl.COMPLETE_SURVEY, id);
        Bundle bundle = new Bundle();
        // The snapshot id is copied into a Bundle so the error listener can use it; optString
        // yields an empty string when the key is missing.
        bundle.putString("snapshot_id", jsonObject.optString("snapshotId"));
        makeRequest(Request.Method.POST, url, jsonObject, new CompleteSurveyListener(type), new ErrorResponseListener(ctx, bundle));
    }

    public void getSettings(Activity context) {
        // Same call, with no extra listener handed to SettingsListener.
        getSettings(context, null);
    }

    public void getSettings(final Activity context, Response.Listener<JSONObject> listener) {
        boolean isSurveyEnabled = context.getResources().getBoolean(R.bool.survey_enabled);

        String url = MessageFormat.format(WSUrl.SETTINGS, isSurveyEnabled);
        makeRequest(Request.Method.GET, url, null, new SettingsListener(listener), new ErrorResponseListener(context));
    }

}
