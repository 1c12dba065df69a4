/*
 * Shows a just-captured photo so the user can keep it, retake it, add another shot to the same
 * photo group, or answer a survey about it. onCreate loads the PhotoGroup from the "group" extra
 * and the Photo from saved state or the intent, then picks the plain, receipt or survey layout.
 * Time on screen is measured between onResume and onPause with the NTP clock and added to the
 * group on retake, next and survey finish. Once startSendingImageService runs, mIsImageProcessed
 * blocks retake, next and done. The survey fragment drives the rest through getSurvey,
 * addToUserResponse, addSurveyFragment and onFinishSurvey.
 */
package com.daltara.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.daltara.app.BaseHelperActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.interfaces.ITrackable;
import com.daltara.app.model.json.photo.QuestionResponsePOJO;
import com.daltara.app.model.json.photo.Survey;
import com.daltara.app.model.json.photo.SurveyResponsePOJO;
import com.daltara.app.ui.photo.SurveyFragment;
import com.daltara.app.ui.photo.location.CurrentLocationFragment;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.ui.tutorial.SinglePageTutorialActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;

import il.co.taldatro.infrastructure.acivities.PreviewActivity;
import il.co.taldatro.infrastructure.interfaces.IActivity;
import il.co.taldatro.infrastructure.utils.Image;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyActivity extends PreviewActivity implements ITrackable {

	private static final String TAG = VerifyActivity.class.getSimpleName();

    protected Photo mPhoto;
    protected PhotoGroup mGroup;

    protected String mScreenName;
    protected boolean mIsReceipt;
    /**
     * NTP milliseconds at the latest onResume; the base for every elapsed-time addition.
     */
    protected long mActivityResumeTime;
    /**
     * Milliseconds on screen not yet moved onto the group; grows in onPause, retake, next and
     * survey finish.
     */
    protected long mActivityTotalElapsedTime;
	protected Survey mSurvey;
	/**
	 * Survey answers keyed by question id, so a second answer for the same question replaces the
	 * first.
	 */
	protected Map<String, List<String>> mUserResponse = new HashMap<String, List<String>>();
    /**
     * Set true only in startSendingImageService and never reset in this class, so from then on
     * retake, next and done only show a wait message.
     */
    protected boolean mIsImageProcessed = false;
    protected Button mDone;
    protected Button mRetake;
    protected Button mNext;
    protected Preferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = Preferences.getInstance(this);

        mDone = (Button) findViewById(R.id.btn_done);
        mRetake = (Button) findViewById(R.id.btn_retake);
        mNext = (Button) findViewById(R.id.btn_next);

        // If the "group" extra is missing, getLong yields 0. When no group is found, the id is
        // logged and the activity finishes; the return keeps the rest of setup from touching a
        // null group.
        mGroup = PhotoGroup.findById(PhotoGroup.class, getIntent().getExtras().getLong("group"));
        if (mGroup == null) {
            Crashlytics.log(" groupId = " + getIntent().getExtras().getLong("group"));
            finish();
            return;
        }
        mIsReceipt = mGroup.isReceipt();
        mActivityTotalElapsedTime = 0;
        // Added early so getLocation can later find this fragment by tag and read the location it
        // has gathered.
        getSupportFragmentManager().beginTransaction()
                .add(new CurrentLocationFragment(), CurrentLocationFragment.TAG).commit();

        mScreenName = "receipt_verify";
        if (mIsReceipt) {
            mPreviewPaddingCut = 0;
        } else {
            if (getResources().getBoolean(R.bool.survey_enabled)) {
                // Formats to "receipt_survey_1", the analytics name for the first survey screen.
                mScreenName = MessageFormat.format("receipt_survey_{0}", 1);
                setSurveyMode();
                showSurvey(0);
            } else {
                // Without a survey, a non-receipt screen gets an empty, disabled, icon-free next
                // button and no hint or help.
                mNext.setText("");
                mNext.setEnabled(false);
                mNext.setCompoundDrawables(null, null, null, null);
                findViewById(R.id.tvaVerifyHint).setVisibility(View.GONE);
                findViewById(R.id.baVerifyHelp).setVisibility(View.GONE);
            }

            mPreviewPaddingCut = 0;
        }
		
		initializePhoto(savedInstanceState);

        // Counts the photos already stored in this group. The next control is shown only while
        // there are fewer than four, e.g. with three photos it stays visible, with four it hides.
        long count = Photo.count(Photo.class, "PHOTO_GROUP = ?", new String[]{String.valueOf(mGroup.getId())});
        mViewHolder.next.setVisibility(count < 4 ? View.VISIBLE : View.GONE);
	}

    @Override
    protected void onResume() {
        super.onResume();
        mActivityResumeTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds this visit's span, e.g. resumed at 10,000 ms and paused at 25,000 ms adds 15,000
        // ms.
        mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;

    }

	@Override
	public void onStart() {
		super.onStart();
        // Only receipt screens report a screen view here.
        if(mIsReceipt) {
            AnalyticsUtils.createScreenEvent(mScreenName);
        }
	}

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly: before upload it acts as retake, and
        // after upload starts it does nothing.
        if (!mIsImageProcessed) {
            onRetake();
        }
    }

	@Override
	protected IActivity getHelper() {
		return new BaseHelperActivity(this);
	}

	@Override
	public String getPageName() {
		return "receipt_verify";
	}

    /**
     * Turns done, next and retake on or off together; used to freeze them once upload starts.
     */
    private void setupView(boolean enabled) {
        mDone.setEnabled(enabled);
        mNext.setEnabled(enabled);
        mRetake.setEnabled(enabled);
    }

    public boolean isReceipt() {
        return mIsReceipt;
    }
    
    private void startSendingImageService() {
        SendingImageService.startSending(this, mGroup.getId());
        setupView(false);
        mIsImageProcessed = true;
        updateFraudWarningPrefs();
	}
    
    private void updateFraudWarningPrefs() {
    	
    	// Receipt and product uploads keep separate time and count preference keys.
    	int lastUploadTimePref = 0;
    	int lastUploadCountPref = 0;
    	if(isReceipt()) {
    		lastUploadTimePref = R.string.pref_last_receipt_upload_time;
    		lastUploadCountPref = R.string.pref_last_receipt_upload_count;
    	} else {
    		lastUploadTimePref = R.string.pref_last_product_upload_time;
    		lastUploadCountPref = R.string.pref_last_product_upload_count;
    	}
    	
    	long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
    	// The gap comes from an integer resource in milliseconds, compared against NTP time.
    	long uploadGap = getResources().getInteger(R.integer.upload_warning_gap);
    	
		long lastUploadTimeValue = mPreferences.get(lastUploadTimePref, 0L);
    	// When more than the gap has passed since the stored upload time, that time becomes now
    	// and the count restarts at 1. Otherwise the time is kept and the count is set to 2,
    	// marking a second upload within the window.
    	if(now - lastUploadTimeValue > uploadGap) {
    		mPreferences.set(lastUploadTimePref, now);
    		mPreferences.set(lastUploadCountPref, 1);
    	} else {
    		mPreferences.set(lastUploadCountPref, 2);
    	}    	
    }

    private Location getLocation() {
        // Reuses the fragment added in onCreate; adds a new one only if it is gone. The returned
        // location can be null, and callers check for that.
        CurrentLocationFragment f = (CurrentLocationFragment) getSupportFragmentManager().findFragmentByTag(CurrentLocationFragment.TAG);
        if(f == null) {
            f = new CurrentLocationFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(f, CurrentLocationFragment.TAG).commit();
        }
        return f.getLocation();
    }

    @Override
    public void onRetake() {
        if (!mIsImageProcessed) {
            // Retake counts as leaving the screen: the time since resume and the retake flag are
            // saved on the group, then the photo row is deleted before finishing.
            AnalyticsUtils.createEvent(mIsReceipt ? R.string.category_receipt : R.string.category_non_receipt, mScreenName, "retake");
            mGroup.setRetakePressed(true);
            mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
            mGroup.incTotalTime(mActivityTotalElapsedTime);
            mGroup.save();
            mPhoto.delete();
            VerifyActivity.this.finish();
        } else {
            Toast.makeText(VerifyActivity.this, R.string.wait_while_receipt_is_processing, Toast.LENGTH_SHORT).show();
        }
    }

    public void onRetakeClickListener(View v) {
        onRetake();
    }

    @Override
    public void onNext(Bundle extras) {
        if(!mIsImageProcessed){
            mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
            mGroup.incTotalTime(mActivityTotalElapsedTime);
            mGroup.save();
            // The time is on the group now: onPause and a later total count only what follows.
            mActivityTotalElapsedTime = 0;
            mActivityResumeTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();

            // Opens the camera for another shot; the caller's extras are passed on unchanged.
            Intent intent = new Intent(VerifyActivity.this, ReceiptCameraActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Toast.makeText(VerifyActivity.this, R.string.wait_while_receipt_is_processing, Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void onDone() {
        if (!mIsImageProcessed) {
            Preferences pref = Preferences.getInstance(this);

            // Uses the device clock, not the NTP time used elsewhere, for the dialog throttle.
            long now = System.currentTimeMillis();
            long lastVerifyDialogShow = pref.get(R.string.key_verify_dialog_last_time, 0L);
            // One hour, 3,600,000 ms, between showings of the readability dialog.
            long showInterval = 60 * 60 * 1000;
            if (now - lastVerifyDialogShow > showInterval && mIsReceipt) {
                // The counter rises only on receipt Done taps that pass the hour check. The dialog
                // appears when it reaches 2 or 3: the first such tap gives 1 with no dialog, the
                // second gives 2 and shows it, and from 4 on it never shows.
                int rctUploadsCounter = pref.get(R.string.key_first_receipt_upload_counter, 0) + 1;
                pref.set(R.string.key_first_receipt_upload_counter, rctUploadsCounter);
                if (rctUploadsCounter > 1 && rctUploadsCounter < 4) {
                    pref.set(R.string.key_verify_dialog_last_time, now);
                    showVerifyDialog();
                    // Done stops here; the dialog's Yes button calls onDone again, and because the
                    // show time was just stored the hour check then fails and the flow continues.
                    return;
                }
            }

            if (mIsReceipt) {
                AnalyticsUtils.createEvent(R.string.category_receipt, mScreenName, "verify");
                Localytics.tagEvent("Capture receipt finished");

                // Location is stored only if the fragment has one; otherwise the group keeps its
                // previous coordinates.
                Location location = getLocation();
                if (location != null) {
                    mGroup.setLat(location.getLatitude());
                    mGroup.setLon(location.getLongitude());
                }
                long timeStamp = MyApplication.getInstance().getNTPTime().currentTimeMillis();
                mGroup.setSnapshotCaptureTs(timeStamp);
                mGroup.save();
            }

            // With a survey the group is not marked ready here; onFinishSurvey does that once
            // answers are in. Either way the upload service starts right after.
            if (getResources().getBoolean(R.bool.survey_enabled)) {
                showSurvey(0);
            } else {
                mGroup.setStatus(PhotoGroup.READY);
                mGroup.save();

                if (!mIsReceipt) {
                    saveProductImageData();
                }

                LoadingActivity.startActivity(VerifyActivity.this, mGroup.getId());
            }
            // Disables the buttons and sets mIsImageProcessed, so any later Done tap only shows
            // the wait toast.
            startSendingImageService();
        } else {
            Toast.makeText(VerifyActivity.this, R.string.wait_while_receipt_is_processing, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Records that help was pressed on the group before opening the one-page tutorial.
	 */
	public void onHelp (View view) {
        mGroup.setHelpPressed(true);
        mGroup.save();
		AnalyticsUtils.createEvent(R.string.category_receipt, mScreenName, "help");        
        SinglePageTutorialActivity.startActivity(VerifyActivity.this,
                R.drawable.receipt_help2, R.string.txt_receipt_tutorial_2, true);
        AnalyticsUtils.createScreenEvent("receipt_verify_tutorial");
	}

    private void initializePhoto(Bundle savedInstanceState) {
        long photoId = 0;

        // A restored state wins over the intent; a photo id of 0 from either source means no photo
        // exists yet.
        if (savedInstanceState != null) {
            photoId = savedInstanceState.getLong("photo");
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().getLong("photo") != 0) {
                    photoId = getIntent().getExtras().getLong("photo");
                }
            }
        }

        if (photoId == 0) {
            // Creates and saves a new photo in this group from the "file" path extra.
            mPhoto = new Photo();
            mPhoto.setGroup(mGroup);
            mPhoto.setPath(getIntent().getExtras().getString("file"));
            mPhoto.save();
        } else {
            mPhoto = Photo.findById(Photo.class, photoId);
        }
    }

    private void showVerifyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_general);

        TextView text = (TextView) dialog.findViewById(R.id.tvAlertDialogtext);
        text.setText(R.string.can_you_read);
        View btYes = dialog.findViewById(R.id.bAlertDialogYes);
        btYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent(R.string.category_receipt, "verification_screen_blurry", "yes");
                dialog.dismiss();
                onDone();
            }
        });

        View btNo = dialog.findViewById(R.id.bAlertDialogNo);
        btNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent(R.string.category_receipt, "verification_screen_blurry", "no");
                dialog.dismiss();
                // No means the image is unreadable, so the retake button blinks to point the user
                // to it.
                createBlinkAnimation();
            }
        });

        // Not cancelable, so the user must answer Yes or No.
        dialog.setCancelable(false);
        dialog.show();
        AnalyticsUtils.createScreenEvent("verification_screen_blurry");
    }
    
    
	private void createBlinkAnimation() {
		// Fades between full and 30% opacity; 16 repeats in reverse mode make 17 passes of 900 ms,
		// about 15.3 seconds.
		Animation anim = new AlphaAnimation(1.0f, 0.3f);
		anim.setDuration(900);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(16);
		anim.setRepeatMode(Animation.REVERSE);
		Button btn = (Button)findViewById(R.id.btn_retake);
		btn.startAnimation(anim);
	}



    /**
     * Anchors the image frame above the placeholder view and hides the buttons, hint and help so
     * the survey container has room.
     */
    private void setSurveyMode() {
        FrameLayout fl = (FrameLayout)findViewById(R.id.flaVerifyImage);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ABOVE, R.id.vaVerifyFakeView);
        fl.setLayoutParams(p);

        findViewById(R.id.llaVerifyButtons).setVisibility(View.GONE);
        findViewById(R.id.tvaVerifyHint).setVisibility(View.GONE);
        findViewById(R.id.baVerifyHelp).setVisibility(View.GONE);
    }


	private void showSurvey(int q) {
        String surveyString = null;
        if(mIsReceipt) {
            // The survey definition is JSON kept in preferences, one key for receipts and one for
            // products, parsed with Gson into mSurvey.
            surveyString = Prefs.getStringProperty(this, R.string.key_receipt_survey);
            setSurveyMode();
        } else {
            surveyString = Prefs.getStringProperty(this, R.string.key_product_survey);
        }

		Gson gson = new Gson();		
		mSurvey = gson.fromJson(surveyString, Survey.class);
		addSurveyFragment(q);

      // Only product photos show the retake option for a missing verification number.
      if(!mIsReceipt) {
        findViewById(R.id.baVerifyNoVerificationRetake).setVisibility(View.VISIBLE);
      }
	}

	public void addSurveyFragment(int q, boolean isVerificationNumberPressed) {
        // Leaving question 0 for a later one starts the upload if it has not started yet, after
        // the product image is saved to the group.
        if (q != 0 && !mIsImageProcessed) {
            saveProductImageData();
            startSendingImageService();
        }

      if(isVerificationNumberPressed) {
        findViewById(R.id.baVerifyNoVerificationRetake).setVisibility(View.GONE);
      }

      FragmentManager fragmentManager = getSupportFragmentManager();
      // replace with a fixed tag keeps a single survey fragment in the container, showing question
      // q.
      fragmentManager.beginTransaction()
                .replace(R.id.flaVerifySurveyContainer, SurveyFragment.getInstance(q), SurveyFragment.TAG)
                .commit();
	}

    private void saveProductImageData() {
        // The saved image is named after the group, e.g. group 42 becomes "GROUP_42", scaled to a
        // width of 1080.
        String name = "GROUP_" + mGroup.getId();
        try {
            Image image = new Image.Builder(this)
                    .width(1080)
                    .save(name)
                    .load(mPhoto.getPath())
                    .create();
            mGroup.setImagePath(image.path);
            Location location = getLocation();
            if (location != null) {
                mGroup.setLat(location.getLatitude());
                mGroup.setLon(location.getLongitude());
            }
            mGroup.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	private void addSurveyFragment(int q) {
		addSurveyFragment(q, false);
	}
	
	public Survey getSurvey() {
		return mSurvey;
	}
	
	/**
	 * Called by the survey fragment with all answers for one question at a time.
	 */
	public void addToUserResponse(String questionId, List<String> responses) {
		mUserResponse.put(questionId, responses);	
	}
	
	public List<String> getUserResponseByQuestionId(String questionId) {
		return mUserResponse.get(questionId);	
	}
	
	public void onFinishSurvey() {	
		long timeStamp = MyApplication.getInstance().getNTPTime().currentTimeMillis();

        // The group's total time includes every earlier visit added by next, so its value is the
        // whole time spent in verify and survey.
        mActivityTotalElapsedTime += MyApplication.getInstance().getNTPTime().currentTimeMillis() - mActivityResumeTime;
        mGroup.incTotalTime(mActivityTotalElapsedTime);
        mGroup.setSurveyCaptureTs(timeStamp);
        // The snapshot time is written with raw SQL, and mGroup.save() is not called here, so only
        // the columns named in these UPDATE statements reach the database from this method.
        PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET SNAPSHOT_CAPTURE_TS=? WHERE ID =? ", timeStamp+"",mGroup.getId()+"");
		List<QuestionResponsePOJO> responsesLst = getResponsesList();
		// Total time is sent in whole seconds, e.g. 83,500 ms becomes 83.
		SurveyResponsePOJO surveyResponse = new SurveyResponsePOJO(MyApplication.getInstance().getNTPTime().currentTimeMillis(), ((int)(mGroup.getTotalTime() / 1000)), responsesLst);
		Gson gson = new Gson();
		String surveyResponseStr = gson.toJson(surveyResponse);	
		updatePhotoGroupWithSurveyResponse(surveyResponseStr);
        LoadingActivity.startActivity(this, mGroup.getId());
    }

    private List<QuestionResponsePOJO> getResponsesList() {
		List<QuestionResponsePOJO> responsesLst = new ArrayList<QuestionResponsePOJO>();
    	// Flattens every answer into one response each without the question id. The order follows
    	// HashMap iteration, not question order.
    	for (Map.Entry<String, List<String>> entry : mUserResponse.entrySet()) {
    	    List<String> responses = entry.getValue();
    	    for(String response : responses) {
    	    	responsesLst.add(new QuestionResponsePOJO(response));
    	    }
    	}
		return responsesLst;
	}

	private void updatePhotoGroupWithSurveyResponse(String surveyResponse) {
		mGroup.setSurveyResponse(surveyResponse);
        mGroup.setSurveyId(mSurvey.getSurveyId());
        mGroup.setStatus(PhotoGroup.READY);
		// The status column is written as the literal "1", while the in-memory group is given
		// PhotoGroup.READY.
		PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET SURVEY_RESPONSE=?, SURVEY_ID=?, STATUS=? WHERE ID =? ",
                surveyResponse+"", mSurvey.getSurveyId()+"", "1", mGroup.getId()+"");
	}
}
