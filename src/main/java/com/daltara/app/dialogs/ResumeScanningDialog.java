/*
 * Offers to resume scanning a receipt whose scan already started, looked up by the public id in
 * its arguments. The receipt is loaded when the view is built and reloaded in onResume if its
 * Realm object is no longer valid. The dialog dismisses itself when the receipt is missing or
 * expired by the NTP clock. Close and Resume record which button closed it in mCloseAction;
 * onDismiss reports that action and, for a cancel, calls back into the host MainActivity.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.contoller.realm.BSRealmController;
import com.daltara.app.listeners.OnScanningListener;
import com.daltara.app.model.realm.BSReceiptSummary;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.LocalyticsUtils;

public class ResumeScanningDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "ResumeScanningDialog";
    public static final String PAGE_NAME = "bs_start_scanning_dialog";
    /**
     * Host cast in onAttach; attaching to any other activity throws ClassCastException.
     */
    private MainActivity mActivity;
    private BSReceiptSummary mBSReceiptSummary;
    /**
     * Null until a button sets it; onDismiss treats null as "cancel".
     */
    private String mCloseAction;


    /**
     * Creates new instance of {@link ResumeScanningDialog}
     *
     * @param receiptId id of the inited receipt
     * @return {@link ResumeScanningDialog}
     */
    public static ResumeScanningDialog getInstance(String receiptId) {

        ResumeScanningDialog dialog = new ResumeScanningDialog();
        Bundle arguments = new Bundle();
        // The same key is read back in setFields and onResume.
        arguments.putString("bsReceiptId", receiptId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_resume_scanning, container, false);

        setFields();

        View resumeScanningBtn = dialog.findViewById(R.id.btn_resume_scanning);
        resumeScanningBtn.setOnClickListener(this);

        View btnClose = dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);


        LocalyticsUtils.tagEvent("barcode scan - resume scan dialog opened");

        return dialog;
    }

    private void setFields() {
        String receiptId = getArguments().getString("bsReceiptId");
        // Null when no summary has that id; onResume then dismisses the dialog.
        mBSReceiptSummary = BSRealmController.findBSReceiptSummaryByPublicId(receiptId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();


        // A Realm object that is no longer valid can't be read, so it is looked up again by id
        // before the expiry check.
        if (mBSReceiptSummary != null && !mBSReceiptSummary.isValid()) {
            mBSReceiptSummary = BSRealmController.findBSReceiptSummaryByPublicId(getArguments().getString("bsReceiptId"));
        }

        // NTP-based time rather than the device clock. With an expiration of 1000 and now 1500 the
        // dialog is dismissed; an expiration equal to now keeps it open.
        long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        //check if receipt is expired
        if (mBSReceiptSummary == null || mBSReceiptSummary.getExpiration() < now) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent(PAGE_NAME);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Dismissals not started by a button, such as the expiry check in onResume, count as a
        // cancel.
        if (mCloseAction == null) mCloseAction = "cancel";

        // Only cancels call back into MainActivity; a resume leaves the next step to the scanning
        // listener.
        if (mCloseAction.equals("cancel")) {
            mActivity.onDismiss();
        }
        LocalyticsUtils.tagEvent("barcode scan - resume scan dialog closed", "action", mCloseAction);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                AnalyticsUtils.createEvent(R.string.category_misc,
                        PAGE_NAME, "close");
                mCloseAction = "cancel";
                dismiss();
                break;
            case R.id.btn_resume_scanning:
                ((OnScanningListener) getActivity()).onResumeScanningClick(mBSReceiptSummary.getPublicId());
                // Set before dismiss() so onDismiss reports the resume rather than a cancel.
                mCloseAction = "resume scannning";
                dismiss();
                break;
        }
    }
}
