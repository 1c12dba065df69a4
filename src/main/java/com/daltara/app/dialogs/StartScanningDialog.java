/*
 * Dialog that asks the user to start scanning the items of a recognized receipt, identified by a
 * public id passed in the arguments. setFields loads the matching BSReceiptSummary through
 * BSRealmController. onResume dismisses the dialog when that summary is missing or past its
 * expiration by NTP time, and otherwise fills in the message and the time left. The start button
 * marks the summary as started, requests the receipt and closes the dialog. onDismiss calls the
 * activity's onDismiss only for a cancel, then tags how the dialog closed.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.contoller.realm.BSRealmController;
import com.daltara.app.model.realm.BSReceiptSummary;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.Logger;
import com.daltara.app.utils.network.BaseRequestCode;

public class StartScanningDialog extends BaseDialogFragment  implements View.OnClickListener {

	public static final String TAG = StartScanningDialog.class.getSimpleName();
	public static final String PAGE_NAME = "bs_start_scanning_dialog";
	
	private MainActivity mActivity;
	private BSReceiptSummary mBSReceiptSummary;
	private String mCloseAction;
	
	/**
	 * The id travels in the arguments so that setFields can read it again whenever the summary
	 * must be reloaded.
	 */
	public static StartScanningDialog getInstance(String bsReceiptId) {
		StartScanningDialog dialog = new StartScanningDialog();
		Bundle arguments = new Bundle();
		arguments.putString("bsReceiptId", bsReceiptId);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.dialog_start_scanning, container, false);
		// Loads the summary before the view exists; only onResume writes it into the views.
		setFields();
		View startScanningBtn = dialog.findViewById(R.id.btn_start_scanning_start_scanning);
		startScanningBtn.setOnClickListener(this);
		View btnClose = dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		LocalyticsUtils.tagEvent("barcode scan - start scan dialog opened");
		
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A summary deleted or replaced meanwhile can't be read, so it is looked up again by its id.
		if (mBSReceiptSummary != null && !mBSReceiptSummary.isValid()) {
			setFields();
		}
		long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
		// A summary the id no longer finds, or one that has expired by NTP time, closes the dialog
		// instead of being shown.
		if (mBSReceiptSummary == null || mBSReceiptSummary.getExpiration() < now) {
			dismiss();
			return;
		} 
		// Reached only with a found, unexpired summary, which setViewData relies on.
		setViewData(); 
	}

	private void setViewData() {
		View dialog = getView();
		TextView mainMessage = (TextView) dialog.findViewById(R.id.txt_start_scanning_we_recognized);
		mainMessage.setText(getString(R.string.start_scanning_main_msg, mBSReceiptSummary.getItemCount(), mBSReceiptSummary.getStoreName()));
		
		TextView timeLeftTV = (TextView) dialog.findViewById(R.id.txt_start_scanning_time_left);
		MyApplication application = MyApplication.getInstance();
		long nowTs = application.getNTPTime().currentTimeMillis();
		long expirationTs = mBSReceiptSummary.getExpiration();
		// Integer division truncates. For example, 90 minutes left gives 1 and shows the hours
		// string with 1, while 59 minutes gives 0 and keeps the less-than-an-hour text.
		int hoursLeft = (int)((expirationTs - nowTs)/DateUtils.HOUR_IN_MILLIS);
		String hoursLeftStr = getString(R.string.start_scanning_less_then_hour_left);
		if (hoursLeft > 0) {
			hoursLeftStr = getString(R.string.start_scanning_hours_left, hoursLeft);
		}
		timeLeftTV.setText(hoursLeftStr);		
		
	}

	private void setFields() {
		String receiptId = getArguments().getString("bsReceiptId");
		mBSReceiptSummary = BSRealmController.findBSReceiptSummaryByPublicId(receiptId);		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a MainActivity host; onDismiss later calls onDismiss on this stored
		// reference.
		mActivity = (MainActivity) activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.createScreenEvent(PAGE_NAME);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mCloseAction == null) {
			mCloseAction = "cancel";
		}
		// Only a cancel notifies the activity; "start scanning" goes on to the receipt request
		// instead.
		if (mCloseAction.equals("cancel")) {
			mActivity.onDismiss();
		}
		LocalyticsUtils.tagEvent("barcode scan - start scan dialog closed", "close", mCloseAction);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "close");
			mCloseAction = "cancel";
			dismiss();
			break;
		case R.id.btn_start_scanning_start_scanning:
			// Marks the summary as started before requesting the receipt, so the stored flag is
			// already set when the request is made.
			BSRealmController.updateBSReceiptSummaryIsStarted(mBSReceiptSummary.getPublicId());
			Logger.i(TAG, "Make get bsreceipt call");
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.doRequest(BaseRequestCode.GET_BS_RECEIPT, new String[]{mBSReceiptSummary.getPublicId()}, null);
			// Set before dismiss() because onDismiss reads it to choose its path.
			mCloseAction = "start scanning";
			dismiss();
			break;
		}
	}

}
