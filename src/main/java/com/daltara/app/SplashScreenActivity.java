/*
 * Shows the splash layout and prepares state, then routes the user after a 2000 ms delay. On
 * creation it records a first-launch referral link, converts old boolean tutorial flags into one
 * tutorial step number, tags a one-time download event and stamps activity times in preferences.
 * The delayed runnable then reads the stored API key and tutorial step to open registration,
 * onboarding or the main screen. A Branch session is opened in onStart and closed in onStop, and
 * onDestroy cancels the pending routing.
 */
package com.daltara.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.applinks.AppLinkData;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.RegistrationActivity;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Calendar;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

	/**
	 * Kept as a field so onDestroy can remove the delayed routing runnable.
	 */
	private Handler mHandler;

	/**
	 * NEW_TASK lets this be started from a non-activity context; CLEAR_TOP removes activities
	 * stacked above an existing splash instance in the task.
	 */
	public static void startActivity(Context ctx) {
		Intent i = new Intent(ctx, SplashScreenActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Posted before super.onCreate. The handler is created on the calling thread, so it runs
		// on the UI thread. Because of the 2000 ms delay, the setup calls below finish before
		// routing reads their results. onDestroy removes it, so a splash that is left or turned
		// does not route.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity();
			}
		}, 2000);

        handleDeepLinks();

		super.onCreate(savedInstanceState);
		GeneralUtils.hideNavigationBar(SplashScreenActivity.this);

		setContentView(R.layout.activity_splash_screen);
		convertKeys();
		firstTime();
		startTrackingUserActivity();

	}

    /**
     * Runs only while the first-launch flag is unset, which defaults to true. A link in the launch
     * intent is stored as the referrer at once. Without one, a deferred app link is fetched
     * asynchronously and stored whenever its callback arrives.
     */
    private void handleDeepLinks(){
        final Preferences preferences = Preferences.getInstance(this);
        boolean isFirstLaunch = preferences.get(R.string.key_first_launch, true);
        if (isFirstLaunch) {
            Intent intent = getIntent();
            intent.getAction();
            Uri data = intent.getData();

            if (data != null){
                preferences.set(R.string.key_referrer, data.toString());
            } else {
                AppLinkData.fetchDeferredAppLinkData(this,
                        new AppLinkData.CompletionHandler() {
                            @Override
                            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                if (appLinkData != null && appLinkData.getTargetUri() != null){
                                    preferences.set(R.string.key_referrer, appLinkData.getTargetUri().toString());
                                }

                            }

                        }
                );
            }

            // Cleared right away, before any deferred fetch returns, so later launches never look
            // for a referrer again, whether or not the fetch succeeds.
            preferences.set(R.string.key_first_launch, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // For branch.io
        Branch branch = Branch.getInstance(getApplicationContext());
        // The session is started with the launch intent's data and this activity. The callback
        // only logs the referring parameters, and only when no error is reported.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the initSession call in onStart.
        Branch.getInstance(getApplicationContext()).closeSession();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	/**
	 * Sets the last activity time on every launch. An install time of 0 means it was never
	 * stamped, so it is set to now. If an API key already exists, the user signed up before
	 * tracking began, so register and snap times also get the current time. The updated object is
	 * written back to preferences.
	 */
	private void startTrackingUserActivity() {
		long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
		Preferences preferences = Preferences.getInstance(this);
		UserActivity userActivity = preferences.get(R.string.pref_user_activity, UserActivity.class);
		userActivity.setLastActivityTime(currentTimeInMillis);
		if (userActivity.getInstallTime() == 0) {
			userActivity.setInstallTime(currentTimeInMillis);
			String apiKey = preferences.get(R.string.key_api_key, "");
			if (!apiKey.isEmpty()) { // for app updates
				userActivity.setRegisterTime(currentTimeInMillis);
				userActivity.setSnapTime(currentTimeInMillis);
			}
		}
        preferences.set(R.string.pref_user_activity, userActivity);
	}

	/**
	 * The stored flag becomes true once the event is tagged. Its default of false therefore means
	 * "not yet tagged", so "downloaded" is sent only once per install.
	 */
	private void firstTime(){
		boolean firstTimeDownload = !Prefs
				.getBooleanProperty(this, R.string.key_first_time_after_download,
						false);
		if(firstTimeDownload){
			tagEvent("downloaded");
			Prefs.setBooleanProperty(this, R.string.key_first_time_after_download,
					true);
		}
	}

	/**
	 * Private overload called by the delayed runnable. With a non-empty API key and a step equal
	 * to FORTH_STEP, it requests settings and opens MainActivity. With a key and any other step,
	 * it opens onboarding. With an empty key, it opens registration.
	 */
	private void startActivity() {
        Intent intent = new Intent();
		String apiKey = Prefs.getStringProperty(SplashScreenActivity.this, R.string.key_api_key);
        int tutorialStep = Prefs.getIntProperty(SplashScreenActivity.this, R.string.key_tutorial_step);

        if (!apiKey.isEmpty()) { // has signed up
			final int onBoardingDoneStep = OnBoardingActivity.FORTH_STEP;
			if(tutorialStep != onBoardingDoneStep) // on boarding
                intent.setClass(SplashScreenActivity.this, OnBoardingActivity.class);
            else { // home screen
				APIFacade api = APIFacade.getInstance();
				api.getSettings(SplashScreenActivity.this);
                intent.setClass(SplashScreenActivity.this, MainActivity.class);
            }
		}else{ // start with registration
            intent.setClass(SplashScreenActivity.this, RegistrationActivity.class);
		}

        startActivity(intent);

	}

    /**
     * Converts old flags only while the stored step is 0. Later checks override earlier ones: the
     * first flag alone gives SECOND_STEP, and either of the other two gives FORTH_STEP. With no
     * flag set, 0 is written back. This runs in onCreate, long before the 2000 ms routing reads
     * the step.
     */
    private void convertKeys() {
        int onBoardingKey = R.string.key_tutorial_step;
        // get current value
        int currentStep = Prefs.getIntProperty(this, onBoardingKey);
        if(currentStep != 0)
            return;

        // get old values exist on SharedPrefs
        boolean firstStep = Prefs.getBooleanProperty(this, R.string.key_bought_something_tutorial);
        boolean thirdStep = Prefs.getBooleanProperty(this, R.string.key_bought_first_entry_tour);
        boolean forthStep = Prefs.getBooleanProperty(this, R.string.key_finish_tour);

        if(firstStep)
            currentStep = OnBoardingActivity.SECOND_STEP;
        if(thirdStep)
            currentStep = OnBoardingActivity.FORTH_STEP;
        if(forthStep)        // not possible to have 3th step false, but 4th true
            currentStep = OnBoardingActivity.FORTH_STEP;

        // set value accordingly
        Prefs.setIntProperty(this, onBoardingKey, currentStep);
    }

}
