/*
 * Sends Google Analytics hits through the app-wide tracker obtained from MyApplication.
 * createScreenEvent records a screen view under a name. The createEvent overloads record events
 * whose category is a string resource resolved through the application and whose action joins
 * goalAction and action with a space, adding an optional label and an optional numeric value. The
 * string constants supply screen names for callers.
 */
package com.daltara.app.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.daltara.app.MyApplication;

public class AnalyticsUtils {

	/**
	 * Onboarding step names; the string itself is what gets sent, so changing a value changes how
	 * hits are grouped in reports.
	 */
	public static final String ON_BOARDING_FIRST_STEP = "on_boarding_first_step";
	public static final String ON_BOARDING_SECOND_STEP = "on_boarding_second_step";
	public static final String ON_BOARDING_THIRD_STEP = "on_boarding_third_step";
	public static final String ON_BOARDING_FORTH_STEP = "on_boarding_forth_step";

	/**
	 * Screen names for createScreenEvent; as with the step names, the literal value is what
	 * appears in reports.
	 */
	public static final String SCREEN_CASH_OUT_1 = "cash_out_1";
	public static final String SCREEN_CASH_OUT_CONFIRMATION = "cash_out_confirmation";
	public static final String SCREEN_CASH_OUT_SUCCEEDED = "cash_out_succeeded";
	public static final String SCREEN_CASH_OUT_REJECTED = "cash_out_rejected";
	public static final String SCREEN_DASHBOARD = "dashboard";
	public static final String SCREEN_PRODUCT_PHOTO = "product_photo";
	public static final String SCREEN_PRODUCT_PHOTO_TUTORIAL = "product_photo_tutorial";
	public static final String SCREEN_RECEIPT_FIRST_TIME_TUTORIAL = "receipt_first_time_tutorial";
	public static final String SCREEN_RECEIPT_FIRST_PART = "receipt_first_part";
	public static final String SCREEN_RECEIPT_FIRST_PART_TUTORIAL = "receipt_first_part_tutorial";
	public static final String SCREEN_RECEIPT_ADD_PART = "receipt_add_part";
	public static final String SCREEN_RECEIPT_ADD_PART_TUTORIAL = "receipt_add_part_tutorial";
	public static final String SCREEN_RECEIPT_VERIFY = "receipt_verify";
	public static final String SCREEN_RECEIPT_VERIFY_TUTORIAL = "receipt_verify_tutorial";
	public static final String SCREEN_SNAP_A_PURCHASE = "snap_a_purchase";
	public static String SCREEN_FRAUD_IMAGES = "fraud_photos";
	public static final String SCREEN_FRAUD_SEE_WHY = "fraud_see_why";
	public static final String SCREEN_PRODUCT_WARNING = "product_warning";
	public static final String SCREEN_FRAUD_WARNING = "upload_fraud_warning";
	public static final String SCREEN_MAIN = "main";
	public static final String SCREEN_UPLOAD_SUCCESSFUL = "upload_successful";
	public static final String SCREEN_UPLOAD_FAILED = "upload_failed";
	public static final String SCREEN_UPLOADING = "uploading";
	public static final String SCREEN_TERMS_OF_USE = "terms_of_use";
	public static final String SCREEN_PRIVACY_POLICY = "policy";
	public static final String SCREEN_SIGN_IN = "sign_in";
	public static final String SCREEN_REGISTRATION = "registration";
	public static final String SCREEN_SIGN_UP = "sign_up";
	public static final String SCREEN_FAQ = "faq";
	public static final String SCREEN_MY_SWEEPSTAKES_HISTORY = "my_sweepstakes_history";
	public static final String SCREEN_WON_SWEEPSTAKES_1 = "won_sweepstake_1";
	public static final String SCREEN_WON_SWEEPSTAKES_CONFIRMATION = "won_sweepstake_confirmation";
	public static final String SCREEN_WON_SWEEPSTAKES_DETAILS = "won_sweepstake_details";
	public static final String SCREEN_INVITE_FRIEND = "invite_friend_dialog";
	public static final String SCREEN_BS_START_SCANNING = "bs_start_scanning_dialog";
	public static final String SCREEN_BS_SELECTED = "bs_selected_dialog";
	public static final String SCREEN_BS_RESUME_SCANNING = "bs_resume_scanning_dialog";
	public static final String SCREEN_COINS = "coins_dialog";
	public static final String SCREEN_FRIEND_JOINED = "friend_joined_dialog";
	public static final String SCREEN_DAILY_BONUS_DIALOG = "daily_bonus_dialog";
	public static final String SCREEN_RATE_US_DIALOG = "rate_us_dialog";
	public static final String SCREEN_INBOX = "inbox";
	public static final String SCREEN_LOST_SWEEPSTAKES_DIALOG = "lost_sweepstakes_dialog";
	/**
	 * {0} is a MessageFormat-style placeholder; sending the constant without formatting would
	 * record the literal braces.
	 */
	public static final String SCREEN_PRODUCT_SURVEY = "product_survey_{0}";
	public static final String SCREEN_RECEIPT_SURVEY = "receipt_survey_{0}";
	public static final String SCREEN_GET_ENTRIES = "get_entries";
	public static final String SCREEN_UNDER_18_DIALOG = "under_18_dialog";

	/**
	 * The screen name stays set on the shared tracker, so later hits from this tracker also carry
	 * it until another call changes it.
	 */
	public static void createScreenEvent(String screenName) {
		Tracker tracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Also sets the tracker's screen name to goalAction, and that name persists for later hits on
	 * the shared tracker.
	 */
	public static void createEvent(int resId, String goalAction, String action, String label) {
		MyApplication application = MyApplication.getInstance();
		Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(goalAction);
		// For example, resId category_misc with goalAction "tutorial" and action "ok" sends the
		// action "tutorial ok".
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getString(resId))
				.setAction(goalAction + " " + action)
				.setLabel(label)
				.build());
	}

	/**
	 * Unlike the label overloads, this leaves the tracker's screen name unchanged, so the event
	 * carries whatever screen was last set.
	 */
	public static void createEvent(int resId, String goalAction, String action) {
		MyApplication application = MyApplication.getInstance();
		Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getString(resId))
				.setAction(goalAction + " " + action)
				.build());
	}

	/**
	 * price becomes the event's numeric value; as a long it holds only whole numbers.
	 */
	public static void createEvent(int resId, String goalAction, String action, String label, long price) {
		MyApplication application = MyApplication.getInstance();
		Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(goalAction);
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(application.getString(resId))
				.setAction(goalAction + " " + action)
				.setLabel(label)
				.setValue(price)
				.build());
	}

}
