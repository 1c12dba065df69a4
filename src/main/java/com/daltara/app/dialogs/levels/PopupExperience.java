/*
 * Shows a popup anchored to a view of the host activity. It lists how much experience each action
 * earns, with a bar per row, and states the user's level and the points left to the next one.
 * onAttach keeps the activity and setDropView keeps the anchor id, and onCreateView reads both.
 * The XP table comes from the settings JSON stored in preferences; sortByValues orders it largest
 * first and updateExperienceMenu renders it. Tapping the button or touching outside dismisses the
 * popup, and dismissal logs an analytics event.
 */
package com.daltara.app.dialogs.levels;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.views.PopupLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Popup menu for displaying experience points mapping.
 */
public class PopupExperience extends BaseDialogFragment implements View.OnClickListener, PopupLayout.OnTouchOutsideListener {
	public static final String TAG = PopupExperience.class.getSimpleName();

	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView; it is used both to
	 * find the anchor and to inflate the rows.
	 */
	private Activity mActivity;
	/**
	 * View id of the anchor, looked up in the attached activity; it is set through setDropView
	 * before the popup is created.
	 */
	private int mDropView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View anchor = mActivity.findViewById(mDropView);
		PopupLayout frame = (PopupLayout) inflater.inflate(R.layout.dialog_experience, container, false);
		frame.setAnchor(anchor);
		frame.setOnTouchOutsideListener(this);

		Preferences preferences = Preferences.getInstance(getActivity());
		Balance balance = getBalanceProvider().get();

		// Any failure while parsing the stored JSON or building the rows is swallowed, so the
		// title, description and button still show. With the empty default, Gson yields null, and
		// the access to the settings fails into this catch.
		try {
			String settingsJson = preferences.get(R.string.pref_settings, "");
			Settings settings = new Gson().fromJson(settingsJson,
					Settings.class);
			updateExperienceMenu(settings, frame);
		} catch (Exception e) {
			// Leave the experience menu empty if the settings can't be used
		}

		TextView txtTitle = (TextView) frame.findViewById(R.id.txt_title);
		txtTitle.setText(getString(R.string.your_current_level_is_number, balance.getLevel()));
		TextView txtDescription = (TextView) frame.findViewById(R.id.txt_description);
		// Points left are maxXp minus xp; for example, a max of 500 with 320 earned shows 180.
		txtDescription.setText(getString(R.string.number_experience_points_left_to_next_level, balance.getMaxXp() - balance.getXp()));
		View btnGotIt = frame.findViewById(R.id.btn_got_it);
		btnGotIt.setOnClickListener(this);

		return frame;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AnalyticsUtils.createEvent(R.string.category_misc, "experience_popup", "got_it");
		super.onDismiss(dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public void onTouchOutside() {
		dismiss();
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	public void setDropView(int resource) {
		mDropView = resource;
	}

	/**
	 * Known action keys map to localized labels; any other key is shown as the raw key.
	 */
	private String getActionName(String action) {
		switch (action) {
			case "receipt":
				action = getString(R.string.snap_a_receipt);
				break;
			case "product":
				action = getString(R.string.snap_a_product);
				break;
			case "sweepstake":
				action = getString(R.string.enter_a_sweepstake);
				break;
			case "dailyBonus":
				action = getString(R.string.daily_bonus);
				break;
		}

		return action;
	}


	/**
	 * Copies the entries into a list, sorts it by value from largest to smallest, and refills an
	 * insertion-ordered LinkedHashMap. Iteration therefore follows that order even though the
	 * declared type is HashMap.
	 */
	private static HashMap<String, Integer> sortByValues(HashMap<String, Integer> map) {
		List<Map.Entry<String, Integer>> list = new LinkedList<>(map.entrySet());

		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return o1.getValue() > o2.getValue() ? -1 : 1;
			}
		});

		HashMap<String, Integer> sortedHashMap = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> entry : list) {
			sortedHashMap.put(entry.getKey(), entry.getValue());
		}

		return sortedHashMap;
	}

	private void updateExperienceMenu(Settings settings, View view) {
		ViewGroup content = (ViewGroup) view.findViewById(R.id.lyt_content);
		// Clears any rows already in the layout, so only the rows built here appear.
		content.removeAllViews();
		HashMap<String, Integer> map = settings.getXpMenu();

		// Calculate maximum and minimum
		int max = 0;
		int min = 0;
		for (Integer value : map.values()) {
			max = Math.max(max, value);
			min = Math.min(min, value);
		}

		final Resources resources = getResources();
		final int maxBar = resources.getDimensionPixelSize(R.dimen.width_experience_popup_bar_max);
		final int minBar = resources.getDimensionPixelSize(R.dimen.width_experience_popup_bar_min);

		// Sorting after the scan changes only the row order; max is already known for the bar
		// widths.
		map = sortByValues(map);
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			ViewGroup item = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.dialog_item_experience, content, false);
			TextView txtAction = (TextView) item.findViewById(R.id.txt_action);
			txtAction.setText(getActionName(entry.getKey()));
			TextView txtExperience = (TextView) item.findViewById(R.id.txt_experience);
			txtExperience.setText(getString(R.string.number_xp, entry.getValue()));
			// Integer math multiplies before dividing. With maxBar 200, minBar 20 and max 100, a
			// value of 50 gives 50*200/100+20 = 120 px, and the largest value gets maxBar+minBar.
			View vBar = item.findViewById(R.id.v_bar);
			// Bar width scales with the value relative to the maximum, on top of the minimum width
			vBar.getLayoutParams().width = (entry.getValue() * maxBar / max) + minBar;
			content.addView(item);
		}
	}

}
