/*
 * Sign-in screen that validates email and password, sends them as JSON, and after a successful
 * sign-in chains device upgrade, settings and survey requests before opening the main screen.
 * onSignInResponse stores the user and resets tutorial and push registration state. The UPGRADE
 * response then sends the follow-up requests, and mPendingRequests counts them down to zero before
 * navigating. Forgot-password checks only the email and shows the server's message.
 */
package com.daltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daltara.app.OnBoardingActivity;
import com.daltara.app.R;
import com.daltara.app.exceptions.InputValidationException;
import com.daltara.app.model.json.Message;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.model.json.registration.User;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.UserEmailFetcher;
import com.daltara.app.utils.Validate;
import com.daltara.app.utils.network.BaseRequestCode;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends DaltaraActivity implements View.OnClickListener {

	private final ViewHolder mHolder = new ViewHolder();
	private final JsonUser mJsonUser = new JsonUser();

	/**
	 * Number of SETTINGS and GET_SURVEY responses still awaited after UPGRADE; reaching zero opens
	 * MainActivity.
	 */
	private int mPendingRequests = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_signin);

		mHolder.email = (EditText) findViewById(R.id.edt_email);
		mHolder.password = (EditText) findViewById(R.id.edt_password);
		// Prefills the email field with whatever UserEmailFetcher returns; the user can still edit
		// it.
		mHolder.email.setText(UserEmailFetcher.getEmail(this));
		
		findViewById(R.id.btn_sign_in).setOnClickListener(this);
		findViewById(R.id.txt_forgot_password).setOnClickListener(this);
		findViewById(R.id.txt_do_not_have_account).setOnClickListener(this);
	}

	@Override
	public String getPageName() {
		return "sign_in";
	}
	
	private void onSignInResponse(User user) {
		user.save(this);		
		mPreferences.set(R.string.key_first_time_tutorial, true);

        // Clearing the stored registration id makes register() fetch and send a push token for
        // this account on the next resume.
        mPreferences.set(R.string.key_is_gcm_registered, false);
        mPreferences.set(R.string.key_gcm_registered_id, "");

		mPreferences.set(R.string.key_tutorial_step, OnBoardingActivity.FORTH_STEP);
		// The registration and last snap times both start at the moment of sign-in.
		long registrationTimeInMillis = Calendar.getInstance().getTimeInMillis();
		UserActivity userActivity = mPreferences.get(R.string.pref_user_activity, UserActivity.class);
		userActivity.setRegisterTime(registrationTimeInMillis);
		userActivity.setSnapTime(registrationTimeInMillis);
		mPreferences.set(R.string.pref_user_activity, userActivity);
		
		AnalyticsUtils.createEvent(R.string.category_misc, "sign_in", "sign_in_succeed");
	}
	
	@Override
	public < T > void onResponse(int id, T data) {
		Boolean isSurveyOn = getResources().getBoolean(R.bool.survey_enabled);
		switch (id) {
			case BaseRequestCode.SIGN_IN:
				onSignInResponse((User) data);
				// update the device info if the app version changed
				upgrade();
				break;
			case BaseRequestCode.SETTINGS:
			case BaseRequestCode.GET_SURVEY:
				// Both response types share one countdown. With surveys on, the counter starts at
				// 3 and MainActivity opens after the third response; with surveys off, it opens
				// after the single SETTINGS response.
				mPendingRequests--;
				if (mPendingRequests == 0) {
					final Intent intent = new Intent(this, MainActivity.class);
					// These flags start MainActivity in a fresh task, dropping the sign-in and
					// registration screens from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				break;
			case BaseRequestCode.FORGOT_PASSWORD:
				Message message = (Message) data;
				// Falls through into default, so the base class also receives the FORGOT_PASSWORD
				// response.
				Toast.makeText(this, message.getMessage(), Toast.LENGTH_SHORT).show();
			default:
				super.onResponse(id, data);
				break;
			case BaseRequestCode.UPGRADE:
				// SETTINGS always goes out, carrying the survey flag; the two survey requests are
				// added only when surveys are enabled, and the counter is set to match.
				doRequest(BaseRequestCode.SETTINGS, new String[]{isSurveyOn.toString()}, null);
				mPendingRequests = 1;
				if(isSurveyOn) {
					doRequest(BaseRequestCode.GET_SURVEY, new String[]{"receipt"}, null);
					doRequest(BaseRequestCode.GET_SURVEY, new String[]{"product"}, null);
					mPendingRequests += 2;
				}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_in:
			if (validate(true)) {
				// mJsonUser was filled by validate(true) just before this call.
				doRequest(BaseRequestCode.SIGN_IN, null, mJsonUser.getUser());
			}
			AnalyticsUtils.createEvent(R.string.category_misc, "sign_in", "sign_in");
			break;
		case R.id.txt_forgot_password:
			if (validate(false)) {
				// A fresh object carries only the email, so a password left in mJsonUser from an
				// earlier attempt is not sent.
				JsonUser jsonUser = new JsonUser();
				jsonUser.setEmail(mHolder.email.getText().toString().trim());
				doRequest(BaseRequestCode.FORGOT_PASSWORD, null, jsonUser.getUser());
			}
			AnalyticsUtils.createEvent(R.string.category_misc, "sign_in", "forgot_password");
			break;
		case R.id.txt_do_not_have_account:
			startActivity(new Intent(this, SignUpActivity.class));	
			AnalyticsUtils.createEvent(R.string.category_misc, "sign_in", "don't_have_an_account");
			break;
		}
	}

	/**
	 * Trims the input, then validates the email and, when asked, the password, copying each valid
	 * value into mJsonUser. A validation failure shows the message id carried by the exception,
	 * any other exception shows a generic error, and both return false.
	 */
	private boolean validate(boolean validatePassword) {
		boolean result = false;
		try {
			// get panelist fields
			String email = mHolder.email.getText().toString().trim();
			Validate.email(email);
			mJsonUser.setEmail(email);
			if (validatePassword) {
				String password = mHolder.password.getText().toString().trim();
				Validate.password(password);
				mJsonUser.setPassword(password);
			}
			result = true;
		} catch (InputValidationException e) {
			Toast.makeText(this, e.getStringId(), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.general_error_has_occurred), Toast.LENGTH_LONG).show();
		}
		return result;
	}

	private static class ViewHolder {
		public EditText email;
		public EditText password;
	}
	
	private class JsonUser {
		/**
		 * JSON body sent with the sign-in and forgot-password requests; any JSONException from put
		 * is ignored.
		 */
		private final JSONObject mUser = new JSONObject();
		
		public JSONObject getUser() {
			return mUser;
		}
		
		public void setEmail(String value) {
			try {
				mUser.put("email", value);
			} catch (JSONException e) { }
		}
		
		public void setPassword(String value) {
			try {
				mUser.put("password", value);
			} catch (JSONException e) { }
		}
	}
}
