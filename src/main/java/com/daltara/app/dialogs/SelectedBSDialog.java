/*
 * Dialog fragment that invites the user to barcode scanning and offers two buttons, count-me-in
 * and close. onClick records which button was used in mCloseAction and then calls dismiss().
 * onDismiss turns that value into the stored preference and the closing event. Creating the view
 * and each onStart also log analytics events.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.network.BaseRequestCode;

/**
 * Invitation shown for barcode scanning. Every close stores whether the user declined and tags
 * how the dialog was closed.
 */
public class SelectedBSDialog extends BaseDialogFragment implements View.OnClickListener{
	
	public static final String TAG = SelectedBSDialog.class.getSimpleName();
	public static final String PAGE_NAME = "bs_selected_dialog";
	
	/**
	 * Holds "cancel" or "opt-in" and is set by onClick just before dismiss(). It stays null when
	 * the dialog closes any other way, and onDismiss then treats the close as "cancel".
	 */
	private String mCloseAction;
	
	public static SelectedBSDialog getInstance() {
		SelectedBSDialog dialog = new SelectedBSDialog();		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.dialog_selected_bs, container, false);
		
		View countMeIn = dialog.findViewById(R.id.btn_selected_bs_count_me_in);
		countMeIn.setOnClickListener(this);
		View btnClose = dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		LocalyticsUtils.tagEvent("barcode scan - invite  dialog opened");
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.createScreenEvent(PAGE_NAME);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The cast assumes the host is MainActivity. The activity is read first so that the null
		// check below tells whether the fragment was still attached.
		MainActivity mainActivity = (MainActivity)getActivity();
		super.onDismiss(dialog);
		// The view's teardown (as on rotation) dismisses the dialog once the activity is gone: no
		// choice was made, and the dialog shows again.
		if (mainActivity == null) {
			return;
		}
		if (mCloseAction == null) {
			mCloseAction = "cancel";
		}
		// Stores true only for "cancel", so opting in stores false.
		mainActivity.getPreferences().set(R.string.key_bs_selected_not_interested, mCloseAction.equals("cancel"));
		LocalyticsUtils.tagEvent("barcode scan - invite  dialog closed", "close", mCloseAction);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "close");
			// Set before dismiss() because onDismiss reads it.
			mCloseAction = "cancel";
			dismiss();
			break;
		case R.id.btn_selected_bs_count_me_in:
			AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "count_me_in");
			((MainActivity)getActivity()).doRequest(BaseRequestCode.BS_REGISTER, null, null);
			mCloseAction = "opt-in";
			dismiss();
			break;
		}
		
	}

}
