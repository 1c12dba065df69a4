/*
 * Renders one tutorial page from its arguments Bundle. The getInstance factories store a resource
 * id and, depending on the overload, a drawable flag, a message string id and a last-page flag.
 * onCreateView either inflates the id as a layout or, when the drawable flag is set, inflates a
 * default page with the id as its background and shows any message. On the last page that message
 * sits beside a got-it button, whose click onClick handles by logging an analytics event and
 * finishing the host activity.
 */
package com.daltara.app.ui.tutorial;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.IntentExtras;

public class TutorialFragment extends Fragment implements View.OnClickListener {

	/**
	 * Assigned only when a last page with a message is built; otherwise it stays null.
	 */
	private Button mOkButton;

	public static TutorialFragment getInstance(int resourceId) {
		Bundle bundle = new Bundle();
		bundle.putInt(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		TutorialFragment fragment = new TutorialFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static TutorialFragment getInstance(int resourceId, boolean isDrawable) {
		Bundle bundle = new Bundle();
		bundle.putInt(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		bundle.putBoolean(IntentExtras.EXTRA_IS_DRAWABLE, isDrawable);
		TutorialFragment fragment = new TutorialFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static TutorialFragment getInstance(int resourceId, int stringId, boolean isDrawable, boolean isLast) {
		Bundle bundle = new Bundle();
		bundle.putInt(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		bundle.putInt(IntentExtras.EXTRA_STRING_RESOURCE_ID, stringId);
		bundle.putBoolean(IntentExtras.EXTRA_IS_DRAWABLE, isDrawable);
		bundle.putBoolean(IntentExtras.EXTRA_IS_LAST, isLast);
		TutorialFragment fragment = new TutorialFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		int resourceId = bundle.getInt(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID);
		boolean isDrawable = bundle.getBoolean(IntentExtras.EXTRA_IS_DRAWABLE, false);
		int stringId = bundle.getInt(IntentExtras.EXTRA_STRING_RESOURCE_ID, -1);
		boolean isLast = bundle.getBoolean(IntentExtras.EXTRA_IS_LAST);
		View view = null;
		if (isDrawable) {
			view = inflater.inflate(R.layout.fgmt_default_tutorial, container, false);
			// Here resourceId names a drawable, set as the whole page background.
			view.setBackgroundResource(resourceId);
			if (stringId != -1) {
				// The handwriting font is loaded from the app's assets each time a page with text
				// is created, and applied to the message or to both the got-it text and button.
				Typeface claireHand = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandLight.otf");
				if (isLast) {
					view.findViewById(R.id.flDefualtTutorialGotit).setVisibility(View.VISIBLE);
					TextView tvGotIt = (TextView) view.findViewById(R.id.tv_gotit_text);
					tvGotIt.setText(stringId);
					tvGotIt.setTypeface(claireHand);
					mOkButton = (Button) view.findViewById(R.id.b_gotit);
					mOkButton.setTypeface(claireHand);
					mOkButton.setOnClickListener(this);
				} else {
					TextView tvMsg = (TextView) view.findViewById(R.id.tv_default_tutorial_msg);
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setTypeface(claireHand);
					tvMsg.setText(stringId);
				}
			}
		} else {
			// Without the drawable flag the id must name a layout, and the string and last-page
			// arguments are ignored.
			view = inflater.inflate(resourceId, container, false);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		switch (v.getId()) {
		case R.id.b_gotit:
			// Sends action "tutorial ok" with no label before closing the whole host activity.
			AnalyticsUtils.createEvent(R.string.category_misc, "tutorial", "ok");
			activity.finish();
			break;
		}
	}

}
