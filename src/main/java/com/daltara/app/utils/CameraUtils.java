/*
 * Starts receipt capture: records analytics and tagging events, optionally prefetches a survey,
 * and launches the camera together with a one-time tutorial or a limited reminder screen, using
 * flags and counters kept in Prefs.
 */
package com.daltara.app.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.ReceiptCameraActivity;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.ui.tutorial.TutorialActivity;
import com.daltara.app.ui.tutorial.TutorialType;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {
    /**
     * Opens the receipt camera, stacking the tutorial on first use or a reminder
     * warning on the next few uses on top of it.
     */
    public static void takeReceipt(FragmentActivity actCtx, String screenName , long totalElapsedTime, long activityResumeTime) {
        // The camera intent is added first, so it is the bottom of the stack given to
        // startActivities. Its elapsed time adds the time since resume: a total of 5000 ms, a
        // resume at 10000 and an NTP time of 12000 pass 7000.
        List<Intent> intentList = new ArrayList<>();
        AnalyticsUtils.createEvent(R.string.category_misc, screenName, "snap_receipt");
        ((ITaggable)actCtx).tagEvent(LocalyticsUtils.EVENT_SNAP_RECEIPT_CLICKED);

        // The survey is fetched only when the survey_enabled boolean resource is true.
        if(actCtx.getResources().getBoolean(R.bool.survey_enabled)) {
            APIFacade.getInstance().getSurvey(actCtx, true);
        }
        // total elapsed time including the time since the activity was resumed
        intentList.add(ReceiptCameraActivity.getIntent(actCtx,
                totalElapsedTime + (MyApplication.getInstance().getNTPTime().currentTimeMillis() - activityResumeTime)));

        // The flag is set before the tutorial is launched, so the tutorial appears only once, even
        // if the user leaves it early.
        if (!Prefs.getBooleanProperty(actCtx, R.string.key_receipt_tutorial, false)) {
            Prefs.setBooleanProperty(actCtx, R.string.key_receipt_tutorial, true);
            intentList.add(TutorialActivity.getIntent(actCtx, TutorialType.ReceiptUpload, R.layout.activity_tutorial_receipt, 0));
            AnalyticsUtils.createScreenEvent(AnalyticsUtils.SCREEN_RECEIPT_FIRST_TIME_TUTORIAL);
        } else {
            int rememberCounter = Prefs.getIntProperty(actCtx, R.string.key_receipt_remember_warning);
            // With the counter starting at 0, the reminder is shown on the next three takes after
            // the tutorial, and never again once the counter reaches 3.
            if (rememberCounter < 3) {
                rememberCounter++;
                Prefs.setIntProperty(actCtx, R.string.key_receipt_remember_warning, rememberCounter);
                intentList.add(GeneralFragmentContainerActivity.getIntent(actCtx, GeneralFragmentContainerActivity.WarningType.REMEMBER_WARNING));
            }
        }
        Intent intentArray[] = intentList.toArray(new Intent[intentList.size()]);
        actCtx.startActivities(intentArray);
    }

}
