/*
 * Serves as the base for the camera screens of a photo flow, built on ReceiptCameraActivity. It
 * measures the time the screen is in the foreground with the NTP clock. onResume stamps a start,
 * onPause adds the interval, and onImageSaved adds the running interval to the stored group before
 * opening VerifyActivity. It logs help, cancel and shutter taps as analytics events. The group id
 * travels under the "group" key in saved state and extras, where getGroupId reads it back.
 * Subclasses fill the protected fields, and mGroup must be set before onSaveInstanceState, onHelp
 * or onImageSaved runs, since each of them uses it without a null check.
 */
package com.daltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.daltara.app.BaseHelperActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;

import il.co.taldatro.infrastructure.acivities.ReceiptCameraActivity;
import il.co.taldatro.infrastructure.camera.ShutterButton;
import il.co.taldatro.infrastructure.interfaces.IActivity;

public abstract class BaseCameraActivity extends ReceiptCameraActivity implements View.OnClickListener {

	/**
	 * These four are never set here; subclasses fill them, and the base reads them for analytics,
	 * fraud warnings and saving.
	 */
	protected String mScreenName;
	protected int mCategory;
	protected boolean mIsReceipt;
	protected PhotoGroup mGroup;
	protected boolean mIsSavingInProgress = false;
	/**
	 * Resume stamp and sum of finished foreground intervals in milliseconds; for example, a resume
	 * at 1000 and a pause at 4000 add 3000 to the total.
	 */
	protected long mActivityResumeTime, mActivityTotalElapsedTime;
	protected boolean mWasCancelPressed = false;
	protected Preferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = Preferences.getInstance(this);
		mActivityTotalElapsedTime = 0;
		
		// Set on click listener for the snap button
		ShutterButton snapBtn = (ShutterButton)findViewById(R.id.snap);
		snapBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mActivityResumeTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Add the time that passed from resume until pause
		mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.createScreenEvent(mScreenName);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through onClose, so it is logged as a cancel and, while a save is in progress,
		// leaves the user on this screen.
		onClose();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
 		// getGroupId reads this key first, so a recreated screen finds the same group.
 		outState.putLong("group", mGroup.getId());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected IActivity getHelper() {
	
		return new BaseHelperActivity(this);
	}
	
	@Override
	protected void onHelp() {
		super.onHelp();
		mGroup.setHelpPressed(true);
		mGroup.save();
		// For flow analytics - send event only if the flow isn't in save state (the user didn't finish the flow)
		if (!mIsSavingInProgress) {
			AnalyticsUtils.createEvent(mCategory, mScreenName, "help");
		}
	}
	
	@Override
	protected void onClose() {
		AnalyticsUtils.createEvent(mCategory, mScreenName, "cancel");
		mWasCancelPressed = true;
		// Go back to the main screen only if the flow isn't in save state
		if (!mIsSavingInProgress) {
			MainActivity.startActivity(this);
		}
	}
	
	@Override
	protected void onImageSaved(Bundle extras) {
		// VerifyActivity receives the group id under the same key that getGroupId reads.
		extras.putLong("group", mGroup.getId());
		
		// Stop timer
		mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
		
		// Save total activity time on the stored group, which a retake on the verify screen may have changed
		mGroup = PhotoGroup.findById(PhotoGroup.class, mGroup.getId());
		mGroup.incTotalTime(mActivityTotalElapsedTime);
		mGroup.save();
		// The time is on the group now: onPause and the next image count only what follows.
		mActivityTotalElapsedTime = 0;
		mActivityResumeTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
		startActivity(new Intent(this, VerifyActivity.class).putExtras(extras));
	}
	
	// For flow
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.snap: {
				onTakePictureClick(v);
				break;
			}
		}		
	}

	/**
	 * Here it only logs the tap to both analytics services.
	 */
	public void onTakePictureClick(View v) {
		// Analytics if the user take pictures
		Localytics.tagEvent("Capture receipt clicked");
		AnalyticsUtils.createEvent(mCategory, mScreenName, "take_a_photo");
	}
	// Support methods
	
	protected long getGroupId(Bundle savedInstanceState) {
		// Zero means no group. Saved state takes priority over the intent, and an intent extra of
		// zero counts as missing.
		long groupId = 0;		
		if (savedInstanceState != null) {
			groupId = savedInstanceState.getLong("group");	
		} else if (getIntent() != null  && getIntent().getExtras() != null && getIntent().getExtras().getLong("group") != 0) {
			groupId = getIntent().getExtras().getLong("group");
		}
		return groupId;
	}

	protected void showFraudToast(){
        int timePref, countPref;
        String type;
        // The receipt flag picks which pair of upload preferences is checked and the word put into
        // the warning.
        if(mIsReceipt) {
            timePref = R.string.pref_last_receipt_upload_time;
            countPref = R.string.pref_last_receipt_upload_count;
            type = "receipt";
        }else{
            timePref = R.string.pref_last_product_upload_time;
            countPref = R.string.pref_last_product_upload_count;
            type = "product";
        }

        long currentTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        long gap = getResources().getInteger(R.integer.upload_warning_gap);
        long lastTime = mPreferences.get(timePref,0L);
        // The warning fires only when the last upload of this type is more recent than the
        // configured gap; for example, with a gap of 60000, an upload 20000 ms ago warns.
        if(currentTime-lastTime<gap) {
            disableSnapButton();
            int count = mPreferences.get(countPref, 1);
            // A stored count of 1, which is also the default, picks the second warning text; any
            // other count picks the third.
            int res = (count==1)?R.string.snap_fraud_warning_2:R.string.snap_fraud_warning_3;
            Toast.makeText(this, getResources().getString(res, type), Toast.LENGTH_LONG).show();
        }
    }

    private void disableSnapButton(){
        final ShutterButton snapBtn = (ShutterButton)this.findViewById(R.id.snap);
        // The shutter ignores clicks for 3500 ms, and then the posted Runnable makes it clickable
        // again on the looper of the thread that created the Handler.
        snapBtn.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snapBtn.setClickable(true);
            }
        }, 3500);
    }

}
