/*
 * Hosts a multi-page tutorial in a ViewPager. The starters put the tutorial type's name, a start
 * position and optionally a custom layout into the Intent. onCreate picks the layout, finds the
 * pager, then calls showTutorial before showIndicator. showTutorial maps the type to a pager
 * adapter, jumps to the start position and stores it in mActivePosition, so the indicator is
 * attached only after the pager has its adapter and position.
 */
package com.daltara.app.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.daltara.app.BaseActivity;
import com.daltara.app.R;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.IntentExtras;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TutorialActivity extends BaseActivity {

	private ViewPager mViewPager;
	private int mActivePosition;

	public static void startActivity(Context context, TutorialType tutorialType, int position) {
		Intent intent = new Intent(context, TutorialActivity.class);
		// The enum travels by name and is read back with valueOf, so the string must match a
		// constant exactly.
		intent.putExtra(IntentExtras.EXTRA_TUTORIAL_TYPE, tutorialType.toString());
		intent.putExtra(IntentExtras.EXTRA_ACTIVE_POSITION, position);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, TutorialType tutorialType, int resourceId, int position) {
		context.startActivity(getIntent(context, tutorialType, resourceId, position));
	}

	public static Intent getIntent(Context context, TutorialType tutorialType, int resourceId, int position) {
		Intent intent = new Intent(context, TutorialActivity.class);
		intent.putExtra(IntentExtras.EXTRA_TUTORIAL_TYPE, tutorialType.toString());
		intent.putExtra(IntentExtras.EXTRA_ACTIVE_POSITION, position);
		intent.putExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resourceId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GeneralUtils.hideNavigationBar(this);
		// A custom layout must still contain R.id.viewpager and R.id.indicator, because both are
		// looked up by those ids below.
		int resourceId = getIntent().getIntExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, -1);
		if (resourceId == -1) {
			setContentView(R.layout.activity_tutorial);
		} else {
			setContentView(resourceId);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		showTutorial();
		showIndicator();
	}

	private void showTutorial() {
		Intent intent = getIntent();
		FragmentStatePagerAdapter pagerAdapter = null;
		TutorialType type = TutorialType.valueOf(intent.getStringExtra(IntentExtras.EXTRA_TUTORIAL_TYPE));
		// Only ReceiptUpload maps to an adapter here.
		switch (type) {
		case ReceiptUpload:
			pagerAdapter = new ReceiptUploadPagerAdapter(getSupportFragmentManager());
			break;
		}
		mViewPager.setAdapter(pagerAdapter);
		// The same stored position is reused by showIndicator so the dots start on the shown page.
		mActivePosition = intent.getIntExtra(IntentExtras.EXTRA_ACTIVE_POSITION, 0);
		mViewPager.setCurrentItem(mActivePosition);
	}

	private void showIndicator() {
		PageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		indicator.setCurrentItem(mActivePosition);
	}

}
