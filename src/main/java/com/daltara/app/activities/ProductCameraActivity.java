/*
 * Camera screen for one non-receipt product photo, built on BaseCameraActivity. onCreate creates a
 * new PhotoGroup, or reloads one by id, before calling super.onCreate, then sets the screen name,
 * analytics category and receipt flag. The requested layout id is ignored in favour of the product
 * layout. Help opens a one-page tutorial unless a save is running. When an image is saved, the NTP
 * capture time is stored on the group before the base class handles the save.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.ui.tutorial.SinglePageTutorialActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.IntentExtras;

import il.co.taldatro.infrastructure.camera.ShutterButton;

public class ProductCameraActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Packs the elapsed time and the retake and verify-dialog flags as intent extras; the
     * two-argument overload passes false for both flags.
     */
    public static void startActivity(Activity activity, long totalElapsedTime, boolean isRetakePressed, boolean isVerifyDialogDisplayed) {
        Intent intent = new Intent(activity, ProductCameraActivity.class);
        intent.putExtra(IntentExtras.EXTRA_ELAPSED_TIME, totalElapsedTime);
        intent.putExtra(IntentExtras.EXTRA_RETAKE_PRESSED, isRetakePressed);
        intent.putExtra(IntentExtras.EXTRA_VERIFY_DIALOG_DISPLAYED, isVerifyDialogDisplayed);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, long totalElapsedTime) {
        startActivity(activity, totalElapsedTime, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mGroup is set before the base class initializes.
        initializeGroup(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Resets the elapsed time after super.onCreate.
        mActivityTotalElapsedTime = 0;

        ShutterButton snapBtn = (ShutterButton) findViewById(R.id.snap);
        // Shutter taps go to this activity as the click listener.
        snapBtn.setOnClickListener(this);

        mScreenName = "product_photo";
        mCategory = R.string.category_non_receipt;
        mIsReceipt = false;
        showFraudToast();
    }

    public void initializeGroup(Bundle savedInstanceState) {
        long groupId = getGroupId(savedInstanceState);
        // A group id of 0 means there is no existing group: a new group is created with the passed
        // elapsed time, marked IN_PROGRESS and saved, which gives it a stored record.
        if (groupId == 0L) {
            long totalElapsedTime = getIntent().getLongExtra(IntentExtras.EXTRA_ELAPSED_TIME, 0);
            mGroup = new PhotoGroup(totalElapsedTime, false);
            mGroup.setStatus(PhotoGroup.IN_PROGRESS);
            mGroup.save();
        } else {
            mGroup = PhotoGroup.findById(PhotoGroup.class, groupId);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID, so every setContentView call on this screen loads
        // activity_product_photo.
        super.setContentView(R.layout.activity_product_photo);
    }

    @Override
    protected void onHelp() {
        super.onHelp();
        // No tutorial opens while an image is being saved.
        if (!mIsSavingInProgress) {
            AnalyticsUtils.createScreenEvent("product_photo_tutorial");
            SinglePageTutorialActivity.startActivity(this, R.drawable.product_tutorial, R.string.product_tutorial_msg, true);
        }
    }

    @Override
    protected void onImageSaved(Bundle extras) {
        // Uses the application's NTP clock, not the device clock, for the capture timestamp.
        long captureTs = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        mGroup.setSnapshotCaptureTs(captureTs);
        mGroup.save();
        super.onImageSaved(extras);
    }

}
