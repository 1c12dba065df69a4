/*
 * Full-screen waiting screen for uploading a photo group. It reacts to local broadcasts on
 * UPLOAD_LISTENER that carry an UploadStates value. onResume registers the receiver, starts a
 * repeating watchdog and loads the PhotoGroup named by the intent's group id. If the device is
 * online and no upload is running, it marks the group complete and may post the survey response.
 * onPause removes the receiver and the watchdog. Success and error open UploadFinishActivity, and
 * a result for UploadFinishActivity.REQUEST_CLOSE finishes this screen with RESULT_OK. A fraud
 * state opens the fraud warning and finishes. The static flags sActive and sShowFraudWarning are
 * public, so other classes can read them.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.daltara.app.BaseHelperActivity;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.IntentExtras;

import il.co.taldatro.infrastructure.acivities.BaseActivity;
import il.co.taldatro.infrastructure.interfaces.IActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Activity} subclass for uploading the user pictures
 *
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Action string shared by the receiver's IntentFilter and sendErrorListenerCalled, so both
     * must use this exact value.
     */
    public static final String UPLOAD_LISTENER = "UPLOAD_LISTENER";

    /**
     * Request code under which startActivity launches this screen, for the parent to match in its
     * own onActivityResult.
     */
    public static final int REQUEST_LOADING_FINISH = 142;

    /**
     * Result codes set before handing off to UploadFinishActivity or the fraud warning.
     */
    public static final int SEND_RESULT_UNKNOWN_ERROR = 1;
    public static final int SEND_RESULT_SUCCESS = 2;

    /**
     * Watchdog period in milliseconds: 60000 ms is one minute between checks.
     */
    public static int time = 60000;//millisec
    /**
     * True from onStart until onStop; the watchdog only reports an error while it is true.
     */
    public static boolean sActive = false;
    /**
     * Cleared in onStop; when it is true at onResume, the fraud warning opens in place of the
     * upload monitoring.
     */
    public static boolean sShowFraudWarning = false;

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, here the
     * main thread, so the watchdog runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Each run may report an error and then reposts itself, so it fires every time ms until
     * unRegisterHandler removes it. Example: resumed at 0 s, the first error comes at 60 s, then
     * every 60 s while the screen stays resumed and active.
     */
    Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (sActive) {
                onUploadingError();
            }
            handler.postDelayed(watchdog, time);
        }
    };
    /**
     * onUploadingError and onUploadingSuccess read mGroup.isReceipt(), so they depend on onResume
     * having loaded a group.
     */
    protected PhotoGroup mGroup;
    /**
     * After it becomes STATE_UPLOAD_COMPLETE, later resumes of this instance skip the completion
     * and survey branch.
     */
    private State mState = State.STATE_NORMAL;

    final BroadcastReceiver mUploadingStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            UploadStates uploadState = (UploadStates) intent.getSerializableExtra(SendingImageService.EXTRA_UPLOAD_STATE);

            // A broadcast without the state extra is ignored.
            if (uploadState != null) {
                switch (uploadState) {
                    case SUCCESS:
                        onUploadingSuccess();
                        break;
                    case PROGRESS:
                        // A missing progress extra counts as 0.
                        int progress = intent.getIntExtra(SendingImageService.EXTRA_PROGRESS, 0);
                        onUploadingProgressChanged(progress);
                        break;
                    // Loss of internet and unknown failures take the same error path.
                    case FAIL_INTERNET:
                    case FAIL_UNKNOWN:
                        onUploadingError();
                        break;
                    case FAIL_FRAUD:
                        onFraudError();
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * The group id travels as an extra and is read back in onResume.
     */
    public static void startActivity(Activity parent, long groupId) {
        Intent i = new Intent(parent, LoadingActivity.class);
        i.putExtra(IntentExtras.EXTRA_GROUP_ID, groupId);
        parent.startActivityForResult(i, REQUEST_LOADING_FINISH);
    }

    @Override
    public void onStart() {
        super.onStart();
        sActive = true;
        AnalyticsUtils.createScreenEvent("uploading");
    }

    @Override
    public void onStop() {
        super.onStop();
        sActive = false;
        sShowFraudWarning = false;
    }

    @Override
    protected IActivity getHelper() {
        return new BaseHelperActivity(this);
    }

    @Override
    protected void onPause() {
        // Removes the receiver and any pending watchdog run. onResume registers and posts them
        // again.
        unRegisterHandler();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ((MyApplication) getApplication()).showToast(R.string.wait_while_receipt_is_sending);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uploading);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public void onResume() {
        super.onResume();
        // In this branch neither the receiver nor the watchdog is registered, so no upload states
        // are handled.
        if (sShowFraudWarning) {
            GeneralFragmentContainerActivity.startActivity(this, GeneralFragmentContainerActivity.WarningType.FRAUD_WARNING);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(mUploadingStateReceiver, new IntentFilter(UPLOAD_LISTENER));
            handler.postDelayed(watchdog, time);

            // getLong returns 0 when the extra is missing; a null result from findById skips all
            // the upload handling below.
            mGroup = PhotoGroup.findById(PhotoGroup.class, getIntent().getExtras().getLong(IntentExtras.EXTRA_GROUP_ID));
            if (mGroup != null) {
                if (AppUtils.isInternetAvailable(this)) {
                    // No upload in progress while online is taken as a finished upload, and the
                    // success result is set at once.
                    if (!SendingImageService.isUploadingInProgress(this) && mState == State.STATE_NORMAL) {
                        mState = State.STATE_UPLOAD_COMPLETE;
                        setResult(SEND_RESULT_SUCCESS);
                        String snapshotId = mGroup.getSnapshotId();
                        if (snapshotId != null) {
                            JSONObject surveyResponse = null;
                            try {
                                // If parsing fails, surveyResponse stays null and is still passed
                                // to completeSurvey; if only put fails, the response goes without
                                // the snapshot id.
                                surveyResponse = new JSONObject(mGroup.getSurveyResponse());
                                surveyResponse.put("snapshotId", snapshotId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The survey call depends on the survey_enabled boolean resource.
                            if (getResources().getBoolean(R.bool.survey_enabled)) {
                                APIFacade.getInstance().completeSurvey(this, surveyResponse, mGroup.getSurveyId(), APIFacade.ApiCallType.Regular);
                            }
                        }
                    }
                } else {

                    // Removes the receiver and the watchdog first, so the watchdog does not report
                    // a second error for the same offline state.
                    unRegisterHandler();
                    onUploadingError();

                }
            }
        }
    }


    /**
     * Sets the error result but does not finish; this screen closes when UploadFinishActivity
     * returns with REQUEST_CLOSE.
     */
    void onUploadingError() {
        setResult(SEND_RESULT_UNKNOWN_ERROR);
        UploadFinishActivity.startActivity(this, UploadFinishActivity.UploadFinishType.UploadFailure, mGroup.isReceipt());
    }

    void onFraudError() {
        setResult(SEND_RESULT_UNKNOWN_ERROR);
        GeneralFragmentContainerActivity.startActivity(this, GeneralFragmentContainerActivity.WarningType.FRAUD_WARNING);
        // Unlike the other outcomes, the fraud path finishes this screen right away.
        finish();
    }

    void onUploadingSuccess() {
        setResult(SEND_RESULT_SUCCESS);
        UploadFinishActivity.startActivity(this, UploadFinishActivity.UploadFinishType.UploadSuccess, mGroup.isReceipt());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes only reach super and leave this screen open.
        if (requestCode == UploadFinishActivity.REQUEST_CLOSE) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void onUploadingProgressChanged(int progress) {
        // Looks up the bar on each update; its range and maximum come from the layout.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.view_progress);
        progressBar.setProgress(progress);

    }

    /**
     * Any UploadStates value can be sent, not only errors; it reaches mUploadingStateReceiver only
     * while the screen is between onResume and onPause.
     */
    public static void sendErrorListenerCalled(Context ctx, UploadStates uploadStates) {
        Intent errorIntent = new Intent(UPLOAD_LISTENER);
        errorIntent.putExtra(SendingImageService.EXTRA_UPLOAD_STATE, uploadStates);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(errorIntent);
    }

    /**
     * Used by onPause and by the offline path in onResume, so both the receiver and the watchdog
     * stop together.
     */
    private void unRegisterHandler() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadingStateReceiver);
        handler.removeCallbacks(watchdog);
    }

    private enum State {
        STATE_NORMAL,
        STATE_UPLOAD_COMPLETE
    }

    /**
     * Travels as a Serializable intent extra, which Java enums support by default.
     */
    public enum UploadStates {
        SUCCESS,
        PROGRESS,
        FAIL_INTERNET,
        FAIL_UNKNOWN,
        FAIL_FRAUD
    }

}
