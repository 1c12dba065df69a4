/*
 * Turns a Volley failure into user feedback and app-level actions. A response body is parsed both
 * as ErrorPOJO and as raw JSON for its "request" field. handleStatusCode may then act on the
 * server's code, by signing out, opening a warning screen, flagging fraud or deleting a local
 * group, and end processing there. Otherwise an active LoadingActivity is told the upload failed,
 * the developer message is logged in dev builds, and a toast text is picked from the error type or
 * body. A generic message is the fallback, so the unhandled path always shows a toast.
 */
package com.daltara.app.api.response.error_listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.R;
import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.SignInActivity;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.ErrorPOJO;
import com.daltara.app.model.json.photo.NotifyZServerRqstPOJO;
import com.daltara.app.utils.FileUtils;
import com.daltara.app.utils.LogHelper;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.network.ErrorCodes;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default Http error listener 
 */
public class ErrorResponseListener implements Response.ErrorListener {
    private static final String TAG = ErrorResponseListener.class.getSimpleName();
    
    private final Context mContext;
    /**
     * Only the two-argument constructor sets this; handleStatusCode reads "snapshot_id" from it
     * for duplicate-snapshot errors.
     */
    private Bundle mData;
    /**
     * Both constructors leave this false; it is read only in the final key check.
     */
    private boolean mOpenMainActivity;

    public ErrorResponseListener(Context context) {
        this.mContext = context;
        mOpenMainActivity = false;
    }

    public ErrorResponseListener(Context context, Bundle data){
        this.mContext = context;
        this.mData = data;
    }
    @Override
    public void onErrorResponse(VolleyError error) {

        String toastString = "";
        NetworkResponse response = error.networkResponse;
        if (response != null && response.data != null) {
            String json = new String(response.data);
            try {
                ErrorPOJO errorPOJO = new Gson().fromJson(json, ErrorPOJO.class);
                String request = trimMessage(json, "request");
                // True means the status code was fully dealt with, so no toast or loading-screen
                // update follows.
                boolean handled = handleStatusCode(errorPOJO, request);
                if (handled)
                    return;
            } catch (Exception e){
                // Any parse or handling exception lands here, including a non-numeric code
                // rejected by Integer.parseInt. The text set here can still be replaced by the
                // connectivity or ServerError text below.
                toastString = mContext.getString(R.string.server_is_not_avaliable);
            }
            
            if (LoadingActivity.sActive)
                LoadingActivity.sendErrorListenerCalled(mContext, LoadingActivity.UploadStates.FAIL_INTERNET);
            
            // Dev builds are recognised by the env_type string resource being exactly "dev".
            boolean isDevEnvironment = mContext.getResources().getString(R.string.env_type).equals("dev");
            if (isDevEnvironment){
                String developerMessage = trimMessage(json, "developerMessage");
                if (developerMessage != null){
                    FileUtils.writeToDevMsgLogger(developerMessage);
                }
            }
        }
        
        // These checks run for every error, with or without a body, and override earlier text. For
        // a ServerError the raw body decoded as UTF-8 becomes the toast, so a JSON error body is
        // shown verbatim.
        if (error.getCause() instanceof UnknownHostException || error instanceof NoConnectionError || error instanceof TimeoutError) {
            toastString = mContext.getString(R.string.error_internet_is_not_available);
        } else if (error instanceof ServerError) {
            try {
                if (error.networkResponse != null)
                    toastString = new String(error.networkResponse.data, "UTF8");
            } catch (UnsupportedEncodingException e) {
                LogHelper.d(TAG, e.getMessage());
            }
        }
        
        // Covers any error not matched above, such as an unhandled body on an error that is
        // neither a connectivity error nor a ServerError.
        if (TextUtils.isEmpty(toastString)){
            toastString = mContext.getString(R.string.error_data_can_not_be_processed);
        }
        
        Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();

        String key = Prefs.getStringProperty(mContext, R.string.key_api_key);
        if (!key.isEmpty() && mOpenMainActivity) {
        }
    }

    /**
     * Returns the value stored under key in the JSON text, for example "abc" for key "request" in
     * {"request":"abc"}. It returns null when json is null, is not valid JSON, or lacks the key.
     */
    public String trimMessage(String json, String key){
        String trimmedString = null;
        if (json != null){
            try {
                JSONObject obj = new JSONObject(json);
                trimmedString = obj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                trimmedString = null;
            }
        }
        return trimmedString;
    }

    public void displayMessage(String toastString){
        Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
    }
    
    /**
     * @return if false, error processing will be continued outside the function
     */
    public boolean handleStatusCode(ErrorPOJO errorPOJO, String request){
        // With these defaults, a missing or unlisted code returns false and still shows the
        // server's message if one exists.
        boolean shouldReturns = false;
        boolean displayMessage = true;
        String message = errorPOJO.getMessage();
        String statusCode = errorPOJO.getCode();
        if (statusCode != null){
            switch (Integer.parseInt(statusCode)){
                case ErrorCodes.AUTHENTICATION_ERROR:
                    // Clearing the stored API key signs the user out before SignInActivity opens;
                    // the current screen is finished when the context is an Activity.
                    Prefs.setStringProperty(mContext, R.string.key_api_key, "");
                    Intent intent = new Intent(mContext, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    if (mContext instanceof Activity){
                        ((Activity) mContext).finish();
                    }
                    shouldReturns = true;
                    displayMessage = true;
                    break;
                case ErrorCodes.LOW_SCORE_ERROR:
                    GeneralFragmentContainerActivity.startActivity(mContext, GeneralFragmentContainerActivity.WarningType.GIFT_CARD_WARNING);
                    shouldReturns = true;
                    displayMessage = false;
                    break;
                case ErrorCodes.REACHED_LIMIT_ERROR:
                    // An active loading screen is told directly; otherwise a static flag leaves
                    // the fraud warning for later.
                    if (LoadingActivity.sActive){
                        LoadingActivity.sendErrorListenerCalled(mContext, LoadingActivity.UploadStates.FAIL_FRAUD);
                    }else {
                        LoadingActivity.sShowFraudWarning = true;
                    }
                    // The error echoes the original request in its "request" field. That request's
                    // filename locates the local group, whose IS_FRAUD column is set to 1.
                    if (request != null && !request.isEmpty()) {
                        NotifyZServerRqstPOJO notifyZServerRqstPOJO = new Gson().fromJson(request, NotifyZServerRqstPOJO.class);
                        String filename = notifyZServerRqstPOJO.getFilename();
                        PhotoGroup photoGroup = PhotoGroup.getGroupbySnapshotName(filename);
                        if (photoGroup != null){
                            String query = "UPDATE PHOTO_GROUP SET IS_FRAUD=? WHERE ID =? ";
                            PhotoGroup.executeQuery(query, "1", "" + photoGroup.getId());
                        }
                    }
                    shouldReturns = true;
                    displayMessage = false;
                    break;
                case ErrorCodes.DUPLICATE_SNAPSHOT_ERROR:
                    // Expects the two-argument constructor, since mData is null otherwise; the
                    // snapshot id from it selects the local group to delete.
                    String snapshotId = mData.getString("snapshot_id");
                    PhotoGroup.deletePhotoGroupBySnapshotId(snapshotId);
                    shouldReturns = true;
                    displayMessage = false;
                    break;
                case ErrorCodes.OLD_VERSION_ERROR:
                    MainActivity.showNewVersionDialog(mContext);
                    shouldReturns = true;
                    displayMessage = false;
                    break;
                // Duplicate claims end processing with no action and no message.
                case ErrorCodes.DUPLICATE_CLAIM_ERROR:
                    shouldReturns = true;
                    displayMessage = false;
                    break;
            }
        }
        if (displayMessage == true && message != null){
            displayMessage(message);
        }
        return shouldReturns;
    }
}
