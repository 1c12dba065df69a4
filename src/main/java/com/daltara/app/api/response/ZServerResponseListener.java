/*
 * Parses the upload-notification reply with Gson and caches its balances under the UPLOADED
 * action. When the survey_enabled resource is true, it looks up the group whose SNAPSHOT_NAME
 * equals the returned file name. Exactly one match records the server snapshot id on that group
 * and in the database, then sends the group's stored survey response with that id to
 * completeSurvey at 95 percent. Otherwise progress reaches 100, success is sent, and the snapshot
 * is marked DONE by file name.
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
import com.daltara.app.model.json.photo.NotifyZServerResponsePOJO;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.BalanceProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply after an upload notification. With surveys enabled, it links the
 * snapshot id to the local group and chains survey completion. Otherwise, or when no single group
 * matches, the upload finishes here.
 */
public class ZServerResponseListener implements Response.Listener<JSONObject> {
    private APIFacade.ApiCallType mApiCallType;
    private PhotoGroup mPhotoGroup;

    public ZServerResponseListener(APIFacade.ApiCallType apiCallType){
        mApiCallType = apiCallType;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        Context context = MyApplication.getInstance().getApplicationContext();
        if (response != null) {
            Gson gson = new Gson();
            NotifyZServerResponsePOJO parsedResoponse = gson.fromJson(response.toString(), NotifyZServerResponsePOJO.class);
            String filename = parsedResoponse.getFileName();
            String snapshotId = parsedResoponse.getSnapshotId();
            // Cached before the branch, so balances are stored on both the survey path and the
            // direct completion path.
            BalanceProvider.getInstance(context).cache(parsedResoponse.getBalances(), BalanceProvider.Action.UPLOADED);
            if (context.getResources().getBoolean(R.bool.survey_enabled)){
                updatePendingSnapshotWithSnapshotId(snapshotId, filename);
            }
            // Set only with surveys on and one group matched. Without it, the upload finishes here.
            if (mPhotoGroup != null){
                SendingImageService.sendProgress(95);
                sendSuccessUploadingToAws(snapshotId, mApiCallType);
            }else {
                SendingImageService.sendProgress(100);
                SendingImageService.sendSuccess();
                // DONE marks the snapshot as successfully submitted
                PhotoGroup.setSnapshotStatusBySnapshotName(parsedResoponse.getFileName(), PhotoGroup.DONE);
                if (mApiCallType == APIFacade.ApiCallType.Retry){
                    MyApplication.getInstance().showToast("Your pending uploads have been successfully submitted", Toast.LENGTH_SHORT);
                }
            }
        }
    }
    
    private void updatePendingSnapshotWithSnapshotId(String snapshotId, String filename){
        List<PhotoGroup> lst = PhotoGroup.find(PhotoGroup.class, "SNAPSHOT_NAME = ?", "" + filename);
        // Zero or several matches leave mPhotoGroup unset, which sends onResponse down the
        // immediate-completion branch.
        if (lst != null && lst.size() == 1) {
            mPhotoGroup = lst.get(0);
            mPhotoGroup.setSnapshotId(snapshotId);
            String query = "UPDATE PHOTO_GROUP SET  SNAPSHOT_ID =? WHERE ID =? ";
            PhotoGroup.executeQuery(query, "" + snapshotId, "" + mPhotoGroup.getId());
        }
    }

    /**
     * Nothing is sent when the group or its stored survey response is null. Otherwise the payload
     * is that stored JSON with "snapshotId" added, completed against the group's survey id.
     */
    public void sendSuccessUploadingToAws(String snapshotId, APIFacade.ApiCallType apiCallType){
        JSONObject surveyResponse = null;
        if (mPhotoGroup != null){
            String surveyResponseStr = mPhotoGroup.getSurveyResponse();
            if (surveyResponseStr != null){
                try {
                    surveyResponse = new JSONObject(surveyResponseStr);
                    surveyResponse.put("snapshotId", snapshotId);

                } catch (JSONException e) {
                    // If the stored text is not valid JSON, surveyResponse stays null, and
                    // completeSurvey still runs with a null payload because the call sits outside
                    // the try.
                    e.printStackTrace();
                }
                APIFacade.getInstance().completeSurvey(MyApplication.getInstance().getApplicationContext(), surveyResponse, mPhotoGroup.getSurveyId(), apiCallType);
            }
        }
    }
}
