/*
 * Reads the app settings and the daily bonus, stored as JSON in preferences, when the dialog is
 * created. onCreateView derives from the streak the coin image and amount, the level of the
 * day-sequence drawable, the numbered day views and the today marker. onDestroyView records
 * whether the activity is being recreated. onDismiss uses that flag to skip the claim for a
 * recreation and otherwise claims the reward.
 */
package com.daltara.app.dialogs.daily;

import android.content.DialogInterface;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.model.json.DailyBonus;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Preferences;
import com.daltara.app.views.DayItemView;

import java.util.Collections;
import java.util.HashMap;

/**
 * Shows the daily-bonus streak inside a five-day window. Every close claims the DAILY reward.
 */
public class DailyBonusDialog extends BaseDialogFragment implements View.OnClickListener {

	public static final String TAG = DailyBonusDialog.class.getSimpleName();
	public static final String PAGE_NAME = "daily_bonus_dialog";
	
	private DailyBonus mDailyBonus;
	private Settings mSettings;
	private boolean mRecreating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences preferences = Preferences.getInstance(getActivity());
		// Both preferences must already hold JSON for these types; onCreateView and getDayCoins
		// use the parsed objects without null checks.
		mSettings = new Gson().fromJson(preferences.get(R.string.pref_settings, ""), Settings.class);
		mDailyBonus = new Gson().fromJson(preferences.get(R.string.pref_daily_bonus, ""), DailyBonus.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.dialog_daily_bonus, container, false);

		View btnClaim = dialog.findViewById(R.id.btn_claim);
		btnClaim.setOnClickListener(this);
		
		//Current day coins
		int streak = mDailyBonus.getStreak();
		// First day of the five-day window that contains the streak. For example, streak 7 gives
		// (6 / 5) * 5 + 1 = 6, so the window shows days 6 to 10.
		int start = ((streak - 1) / 5) * 5 + 1;
		int resourceCoins;
		// Streak 5 and above, and any value below 1, fall to the fifth image, so this depends on
		// the total streak, not on the position inside the window.
		switch (streak) {
		case 1:
			resourceCoins = R.drawable.image_current_day_one;
			break;
		case 2:
			resourceCoins = R.drawable.image_current_day_two;
			break;
		case 3:
			resourceCoins = R.drawable.image_current_day_three;
			break;
		case 4:
			resourceCoins= R.drawable.image_current_day_four;
			break;
		default:
			resourceCoins = R.drawable.image_current_day_five;
			break;
		}
		
		ImageView imgCoins = (ImageView) dialog.findViewById(R.id.img_coins); 
		imgCoins.setImageResource(resourceCoins);
		TextView txtCoins = (TextView) dialog.findViewById(R.id.txt_coins);
		txtCoins.setText(getString(R.string.number_coins, getDayCoins(streak)));
		
		//Days sequence
		ImageView imgDays = (ImageView) dialog.findViewById(R.id.img_days);
		LevelListDrawable background = (LevelListDrawable)imgDays.getDrawable();
		// Position inside the window from 0 to 4; streak 7 gives level 1, the second day.
		background.setLevel((streak-1) % 5);

		ViewGroup lytDays = (ViewGroup) dialog.findViewById(R.id.lyt_days);
		for (int i = 0; i < lytDays.getChildCount(); i++) {
			DayItemView view = (DayItemView) lytDays.getChildAt(i);
			// The number of children in the layout sets how many days are drawn, numbered one
			// after another from start.
			view.setDay(start + i, getDayCoins(start + i), streak);
		}

		//Days indicators
		ViewGroup lytToday = (ViewGroup) dialog.findViewById(R.id.lyt_today);
		for (int i = 0; i < lytToday.getChildCount(); i++) {
			View view = lytToday.getChildAt(i);
			// Only the marker at the streak's position is visible; INVISIBLE keeps the other
			// markers' space so they stay aligned with the day views.
			view.setVisibility(start + i == streak ? View.VISIBLE : View.INVISIBLE);
		}

		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.createScreenEvent(PAGE_NAME);
	}

	/**
	 * Days missing from the settings menu get the amount of its highest day. For example, with
	 * keys 1 to 5, day 8 pays the same as day 5. The menu needs at least one key, because
	 * Collections.max throws on an empty set.
	 */
	private int getDayCoins(int day) {
		HashMap<Integer,Integer> dailyBonusMenu = mSettings.getDailyBonusMenu();
		int maxDay = Collections.max(dailyBonusMenu.keySet());
		int coins = dailyBonusMenu.get(maxDay);
		if(dailyBonusMenu.containsKey(day)) {
			coins = dailyBonusMenu.get(day);
		}
		return coins;
	}
	
	@Override
	public void onDestroyView() {
		// Recreating the activity (as on rotation) dismisses the dialog too, and shows it again.
		mRecreating = getActivity().isChangingConfigurations();
		// Read before super.onDestroyView(), while getActivity() still returns the host.
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Any dismissal, including the button, resets the flag and claims the reward, but for a
		// recreation's: the dialog shown again claims it.
		Preferences.getInstance(getActivity()).set(R.string.pref_daily_bonus_changed, false);
		if (mRecreating) {
			return;
		}
		AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "claim");
		// The claim sits here so that closing by the button, the back key or an outside touch all
		// claim.
		getBalanceProvider().claim(BalanceProvider.Action.DAILY);
	}

	@Override
	public void onClick(View view) {
		// Only btn_claim is registered, so any click here is the claim button, and the claim
		// itself happens in onDismiss.
		dismiss();
	}
}
