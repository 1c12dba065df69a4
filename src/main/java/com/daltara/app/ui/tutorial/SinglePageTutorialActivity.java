/*
 * Shows a single tutorial page. The static starters pack a resource id into the launching Intent,
 * optionally with a string id and a drawable flag, and onCreate reads them back to build one
 * TutorialFragment in the container. A missing resource id, read as the default -1, closes the
 * activity at once.
 */
package com.daltara.app.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.daltara.app.BaseActivity;
import com.daltara.app.R;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.IntentExtras;

public class SinglePageTutorialActivity extends BaseActivity {

	/**
	 * Without the drawable flag, the fragment defaults to inflating resourceId as a layout.
	 */
	public static void startActivity(Context context, int resourceId) {
		Intent i = new Intent(context, SinglePageTutorialActivity.class);
		i.putExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		context.startActivity(i);
	}

	public static void startActivity(Context context, int resourceId, boolean isDrawable) {
		Intent i = new Intent(context, SinglePageTutorialActivity.class);
		i.putExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		i.putExtra(IntentExtras.EXTRA_IS_DRAWABLE, isDrawable);
		context.startActivity(i);
	}

	/**
	 * drawableId is stored under the layout-resource key; with isDrawable true, the fragment uses
	 * it as the page background rather than inflating it.
	 */
	public static void startActivity(Context context, int drawableId, int stringId, boolean isDrawable) {
		Intent i = new Intent(context, SinglePageTutorialActivity.class);
		i.putExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, drawableId);
		i.putExtra(IntentExtras.EXTRA_STRING_RESOURCE_ID, stringId);
		i.putExtra(IntentExtras.EXTRA_IS_DRAWABLE, isDrawable);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_page_tutorial);
		GeneralUtils.hideNavigationBar(this);
		int resourceId = getIntent().getIntExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, -1);
		if (resourceId != -1) {
			boolean isDrawable = getIntent().getBooleanExtra(IntentExtras.EXTRA_IS_DRAWABLE, false);
			int stringId = getIntent().getIntExtra(IntentExtras.EXTRA_STRING_RESOURCE_ID, -1);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment frag = null;
			// -1 means no string extra was passed, so the plain variant is used. Otherwise isLast
			// is forced true, so the single page shows the got-it button, which finishes this
			// activity.
			if (stringId == -1) {
				frag = TutorialFragment.getInstance(resourceId, isDrawable);
			} else {
				frag = TutorialFragment.getInstance(resourceId, stringId, isDrawable, true);
			}
			// replace, so a recreated activity swaps its restored page rather than stacking two.
			ft.replace(R.id.faSinglePageTutActFragmentContainer, frag);
			ft.commit();
		} else {
			finish();
		}

	}
}
