/*
 * Feeds the three receipt-upload walkthrough pages to a ViewPager. Each position builds a
 * TutorialFragment from a drawable background and a message string, and only the third page is
 * flagged as last, so only it shows the got-it button.
 */
package com.daltara.app.ui.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.daltara.app.R;

public class ReceiptUploadPagerAdapter extends FragmentStatePagerAdapter {

	ReceiptUploadPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		switch (i) {
		case TutorialMetaData.FirstTime.TUTORIAL_1:
			fragment = TutorialFragment.getInstance(R.drawable.receipt_help1, R.string.txt_receipt_tutorial_1, true, false);
			break;
		case TutorialMetaData.FirstTime.TUTORIAL_2:
			fragment = TutorialFragment.getInstance(R.drawable.receipt_help2, R.string.txt_receipt_tutorial_2, true, false);
			break;
		case TutorialMetaData.FirstTime.TUTORIAL_3:
			fragment = TutorialFragment.getInstance(R.drawable.receipt_help3, R.string.txt_receipt_tutorial_3, true, true);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// PAGE_COUNT is 5, so this returns 3, one page for each case in getItem.
		return TutorialMetaData.FirstTime.PAGE_COUNT - 2;
	}

}
