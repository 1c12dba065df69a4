/*
 * Camera screen for receipt photos, built on BaseCameraActivity. initializeGroup runs before
 * super.onCreate and sets mIsFirstPhoto, mGroup and mScreenName. mIsFirstPhoto then chooses the
 * layout in setContentView, the help tutorial, and whether the fraud toast is shown. Callers
 * launch it through the startActivity overloads or build the intent with getIntent.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltara.app.R;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.ui.tutorial.SinglePageTutorialActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.IntentExtras;

import il.co.taldatro.infrastructure.camera.ShutterButton;

/**
 * An {@link Activity} subclass that allows the user to take a picture.
 * if this is the first picture of a receipt, then we open this activity for a new receipt entity
 * otherwise, we open it for editing to add a receipt picture to an existing receipt entity
 */
public class ReceiptCameraActivity extends BaseCameraActivity implements View.OnClickListener {
    /**
     * Packs the elapsed time and the retake and verify-dialog flags as intent extras; the
     * two-argument overload passes false for both flags.
     */
    public static void startActivity(Activity activity, long totalElapsedTime, boolean isRetakePressed, boolean isVerifyDialogDisplayed) {
        Intent intent = new Intent(activity, ReceiptCameraActivity.class);
        intent.putExtra(IntentExtras.EXTRA_ELAPSED_TIME, totalElapsedTime);
        intent.putExtra(IntentExtras.EXTRA_RETAKE_PRESSED, isRetakePressed);
        intent.putExtra(IntentExtras.EXTRA_VERIFY_DIALOG_DISPLAYED, isVerifyDialogDisplayed);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, long totalElapsedTime) {
        startActivity(activity, totalElapsedTime, false, false);
    }

    /**
     * Builds the same intent as the two-argument startActivity but returns it unstarted, so the
     * caller can launch it. Its parameters make it an overload, so the activity's own getIntent()
     * is unchanged.
     */
    public static Intent getIntent(Activity activity, long totalElapsedTime) {
        Intent intent = new Intent(activity, ReceiptCameraActivity.class);
        intent.putExtra(IntentExtras.EXTRA_ELAPSED_TIME, totalElapsedTime);
        intent.putExtra(IntentExtras.EXTRA_RETAKE_PRESSED, false);
        intent.putExtra(IntentExtras.EXTRA_VERIFY_DIALOG_DISPLAYED, false);
        return intent;
    }

    /**
     * True when initializeGroup created a new group; false when it reopened an existing one.
     */
    protected boolean mIsFirstPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so mIsFirstPhoto is decided before the overridden
        // setContentView picks a layout.
        initializeGroup(savedInstanceState);
        // Assigned before super.onCreate, like the group.
        mPreviewPaddingCut = 0.0f;
        super.onCreate(savedInstanceState);

        ShutterButton snapBtn = (ShutterButton) findViewById(R.id.snap);
        snapBtn.setOnClickListener(this);

        mCategory = R.string.category_receipt;
        mIsReceipt = true;
        // The fraud toast appears only for the first part of a receipt.
        if (mIsFirstPhoto) {
            showFraudToast();
        }
    }


    @Override
    protected void showTapToFocusToast() {
        // show tap to focus toast
        final View tapToFocusView = findViewById(R.id.tvaTakeFirstPhotoTapToFocus);
        tapToFocusView.setVisibility(View.VISIBLE);
        // After a 3000 ms delay the hint fades to fully transparent; its visibility stays VISIBLE.
        tapToFocusView.animate().alpha(0f).setStartDelay(3000).start();
    }

    public void initializeGroup(Bundle savedInstanceState) {
        long groupId = getGroupId(savedInstanceState);
        // A group id of 0 starts a new receipt: the group is created, marked IN_PROGRESS and
        // saved, and the screen name becomes receipt_first_part.
        if (groupId == 0L) {
            mIsFirstPhoto = true;
            long totalElapsedTime = getIntent().getLongExtra(IntentExtras.EXTRA_ELAPSED_TIME, 0);
            mGroup = new PhotoGroup(totalElapsedTime, true /* is receipt */);
            mGroup.setStatus(PhotoGroup.IN_PROGRESS);
            mGroup.save();
            mScreenName = "receipt_first_part";
        } else {
            mIsFirstPhoto = false;
            mGroup = PhotoGroup.findById(PhotoGroup.class, groupId);
            mScreenName = "receipt_add_part";
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID and picks the first-photo or next-photo layout from mIsFirstPhoto.
        super.setContentView(mIsFirstPhoto ? R.layout.activity_receipt_first_photo : R.layout.activity_receipt_next_photo);
    }

    @Override
    protected void onHelp() {
        super.onHelp();
        // No tutorial opens while an image is being saved; otherwise the tutorial and its
        // analytics screen event match the first or later part.
        if (!mIsSavingInProgress) {
            if (mIsFirstPhoto) {
                AnalyticsUtils.createScreenEvent("receipt_first_part_tutorial");
                SinglePageTutorialActivity.startActivity(this, R.drawable.receipt_help1, R.string.txt_receipt_tutorial_1, true);
            } else {
                AnalyticsUtils.createScreenEvent("receipt_add_part_tutorial");
                SinglePageTutorialActivity.startActivity(this, R.drawable.receipt_help3, R.string.txt_receipt_tutorial_3, true);
            }
        }
    }
}
