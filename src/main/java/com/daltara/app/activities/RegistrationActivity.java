/*
 * First-run screen: a five-page swipeable intro with a dot indicator, plus buttons that open
 * sign-up or sign-in. The pager adapter builds one fragment per page and passes the page's layout
 * id in the fragment's arguments, and the fragment inflates that layout.
 */
package com.daltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltara.app.BaseActivity;
import com.daltara.app.R;
import com.daltara.app.utils.AnalyticsUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager mPagerRegistration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		mPagerRegistration = (ViewPager) findViewById(R.id.vp_registration);
		mPagerRegistration.setAdapter(new RegistrationFragmentsAdapter(getSupportFragmentManager()));
		
		PageIndicator cpIndications = (CirclePageIndicator) findViewById(R.id.cp_indicators);
		// The dots track the pager's current page.
		cpIndications.setViewPager(mPagerRegistration);
		
		findViewById(R.id.txt_already_member).setOnClickListener(this);
		findViewById(R.id.btn_sign_up).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtils.createScreenEvent("registration");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_up:
			startActivity(new Intent(this, SignUpActivity.class));
			// The zero-based page the user is on when tapping sign-up is sent as the event label,
			// so a tap from the last page sends "4".
			AnalyticsUtils.createEvent(R.string.category_misc, "registration", "sign_up", Integer.toString(mPagerRegistration.getCurrentItem()));
			break;
		case R.id.txt_already_member:
			startActivity(new Intent(this, SignInActivity.class));
			AnalyticsUtils.createEvent(R.string.category_misc, "registration", "already_a_member");
			break;
		}
	}
	
	/**
	 * Static, so the framework can recreate it on its own after a restore; its content comes only
	 * from the "layout" argument.
	 */
	public static class RegistrationStepFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The layout id set by the adapter decides what this page shows.
			int layout = getArguments().getInt("layout");
			return inflater.inflate(layout, container, false);
		}
		
	}
	
	class RegistrationFragmentsAdapter extends FragmentPagerAdapter {
		
		public RegistrationFragmentsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0–4 would leave -1, but getCount keeps the pager within those
			// five.
			int layout = -1;
			switch (position) {
			case 0:
				layout = R.layout.layout_registration_first_step;
				break;
			case 1:
				layout = R.layout.layout_registration_second_step;
				break;
			case 2:
				layout = R.layout.layout_registration_third_step;
				break;
			case 3:
				layout = R.layout.layout_registration_forth_step;
				break;
			case 4:
				layout = R.layout.layout_registration_fifth_step;
				break;
			}
			Bundle arguments = new Bundle();
			arguments.putInt("layout", layout);

			RegistrationStepFragment fragment = new RegistrationStepFragment();
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the five layouts mapped in getItem.
			return 5;
		}

	}
}
