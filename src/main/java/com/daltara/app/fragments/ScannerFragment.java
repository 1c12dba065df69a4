/*
 * Lets the user pick an item of a stored receipt and then read that item's barcode with the back
 * camera. onCreateView loads the receipt and its summary by the "bsReceiptId" argument, builds the
 * item list and configures the detector. onResume starts the camera only while the summary's
 * expiration lies after the NTP time, and otherwise shows a dialog that pops the back stack.
 * Detections are handled on the main thread and make the activity send a scan or edit request. Its
 * reply comes back through onScanBarcode, which updates Realm, and Realm then calls
 * onUpdateItemSuccess to refresh the list and check whether every item is scanned.
 */
package com.daltara.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.adapters.BSItemAdapter;
import com.daltara.app.contoller.realm.BSRealmController;
import com.daltara.app.listeners.OnScanBarcodeListener;
import com.daltara.app.model.json.barcode.ScanBarcodeReq;
import com.daltara.app.model.realm.BSReceipt;
import com.daltara.app.model.realm.BSReceiptSummary;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.Logger;
import com.daltara.app.utils.ToastManager;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.views.CameraSourcePreview;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerFragment extends BaseFragment implements BSItemAdapter.ItemClickListener,
        BSRealmController.UpdateItemSuccessListener, OnScanBarcodeListener {
    public static final String TAG = "ScannerFragment";

    /**
     * Set in onAttach by casting the context, so attaching to any activity other than MainActivity
     * throws ClassCastException.
     */
    private MainActivity mActivity;
    /**
     * Built in onCreateView; onPause and onDestroy dereference it, so they rely on the view having
     * been created.
     */
    private ViewHolder vh;

    /**
     * Stays null when there is no receipt or the detector is not operational, and is nulled after
     * a failed start; startCameraSource skips a null source.
     */
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private AlertDialog expirationDialog;

    private BSReceiptSummary receiptSummary;
    private BSReceipt receipt;

    /**
     * -1 means no item is selected, and detections are then only remembered, never sent.
     */
    private int currentItemPosition;

    private Handler mHandler;

    /**
     * Previous decoded value, compared with the next detection so a barcode must be read twice in
     * a row before it is accepted.
     */
    private String lastScanResult;
    /**
     * Throttles the "already scanned" toast to at most one per 5000 ms.
     */
    private long lastTimeToastDisplayed;
    /**
     * Both reset in each onResume and reported by onPause, so the analytics cover one visible
     * session.
     */
    private long mStartedTime;
    private int mTotalScannedItems;

    /**
     * The two arguments are read back in setFields and in onCreateView's analytics event.
     */
    public static ScannerFragment getInstance(String bsReceiptId, String source) {
        ScannerFragment scannerFragment = new ScannerFragment();
        Bundle args = new Bundle();
        args.putString("bsReceiptId", bsReceiptId);
        args.putString("source", source);
        scannerFragment.setArguments(args);

        return scannerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        // Must run before initializeViewHolder, which needs the receipt that setFields loads.
        setFields();
        // Registers this fragment so the activity forwards scan request results to onScanBarcode.
        mActivity.setOnScanBarcodeListener(this);

        vh = ViewHolder.create(view);
        initializeViewHolder();

        // Reports a list size of "0" when no receipt summary is found.
        LocalyticsUtils.tagEvent("barcode scan started",
                "source", getArguments().getString("source"),
                "list size", receiptSummary != null ? String.valueOf(receiptSummary.getItemCount()) : "0");

        mActivity.onDismiss();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mActivity = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof AppCompatActivity) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                toolbar.setNavigationIcon(R.drawable.close_button);
            }
        }

        mTotalScannedItems = 0;
        // NTP time serves both the expiry check and the duration in onPause. The check is strict,
        // so an expiration equal to now (e.g. both 1000) counts as expired, and so does a missing
        // summary.
        mStartedTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        // Check if receipt is valid and is not expired
        if (receiptSummary != null && (receiptSummary.getExpiration() > mStartedTime)) {
            startCameraSource();
        } else {
            // The receipt is expired
            expirationDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.bs_receipt_expired_title)
                    .setMessage(mActivity.getString(R.string.bs_receipt_expired_msg))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // pop this fragment out of the stack (return to the list)
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    }).create();
            // The dialog cannot be cancelled; onPause dismisses it, and the next onResume builds a
            // new one.
            expirationDialog.show();
        }
    }

    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                mActivity);
        // On failure the Play Services error dialog is shown with request code 9001, but execution
        // continues and still tries to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(mActivity, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                // If starting fails, the source is released and nulled, so later resumes no longer
                // try to start the camera.
                vh.cameraView.start(cameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Elapsed milliseconds are divided by 1000 with truncation, e.g. 12500 ms is reported as
        // "12".
        long timeSpent = MyApplication.getInstance().getNTPTime().currentTimeMillis()
                - mStartedTime;
        LocalyticsUtils.tagEvent("barcode scan closed",
                "duration", String.valueOf(timeSpent / 1000),
                "items scanned", String.valueOf(mTotalScannedItems));

        if (vh.cameraView != null)
            vh.cameraView.stop();

        // Drops a pending displayScannerMessage so it does not run while paused; the handler is
        // null when no receipt was found.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        if (expirationDialog != null)
            expirationDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vh.cameraView != null)
            vh.cameraView.release();
    }

    /**
     * Without a receipt nothing is set up: no adapter, handler, detector or camera source.
     */
    private void initializeViewHolder() {
        if (receipt != null) {
            mHandler = new Handler();
            currentItemPosition = -1;

            // Purchase date
            Long purchaseDate = receipt.getPurchaseDate();
            // A missing or non-positive date shows an empty text.
            String purchaseDateText =
                    purchaseDate != null && purchaseDate > 0L ?
                            GeneralUtils.DATE_FORMAT.format(new Date(purchaseDate)) : "";
            vh.purchaseDate.setText(purchaseDateText);

            vh.storeName.setText(receipt.getStoreName());
            vh.itemAdapter = new BSItemAdapter(receipt.getItems(), mActivity);
            vh.itemList.setAdapter(vh.itemAdapter);
            vh.itemAdapter.setClickListener(this);

            vh.scannerMessage.setText(R.string.tap_an_item_to_select);
            vh.scannerMessage.setVisibility(View.VISIBLE);
            vh.checkMark.setVisibility(View.GONE);

            configureScanner();
        }
    }

    private void configureScanner() {
        // Only EAN-13, EAN-8, UPC-A and UPC-E codes are decoded.
        barcodeDetector = new BarcodeDetector.Builder(mActivity)
                .setBarcodeFormats(Barcode.EAN_13 | Barcode.EAN_8 | Barcode.UPC_A | Barcode.UPC_E)
                .build();
        // If the detector cannot work, a toast is shown and cameraSource stays null, so the camera
        // is never started.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(mActivity, "Could not set up the detector!", Toast.LENGTH_SHORT).show();
            return;
        }

        cameraSource = new CameraSource.Builder(mActivity, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();

        // Detections arrive off the main thread; the work is posted to scannerMessage so the
        // selection fields and views are only touched on the main thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    vh.scannerMessage.post(new Runnable() {    // Use the post method of the TextView
                        @Override
                        public void run() {
                            String type = "new scan";
                            // Only the first barcode of a frame is used.
                            String barcode = barcodes.valueAt(0).displayValue;
                            // A barcode is accepted only when it is read twice in a row while an item is selected
                            if (currentItemPosition != -1 &&
                                    barcode.equals(lastScanResult)) {
                                // A barcode already stored for this receipt is rejected. The early
                                // return leaves the item selected and does not update
                                // lastScanResult. Example: last toast at 8000 and now 12000 gives
                                // 4000, so no new toast appears.
                                if (BSRealmController.isBarcodeExists(receipt.getPublicId(),
                                        barcode)) {
                                    long now = MyApplication.getInstance().getNTPTime()
                                            .currentTimeMillis();
                                    if (now - lastTimeToastDisplayed > 5000) {
                                        lastTimeToastDisplayed = now;
                                        ToastManager.makeText(mActivity,
                                                "This barcode is already been scanned",
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    return;
                                }

                                // Counts requests sent in this session, not confirmed scans.
                                ++mTotalScannedItems;
                                String itemId =
                                        receipt.getItems().get(currentItemPosition).getItemId();
                                ScanBarcodeReq request = new ScanBarcodeReq(itemId, barcode);
                                // An item with no stored barcode gets a new scan sent as Gson
                                // JSON; an item that already has one gets an edit request with the
                                // item id and a JSON body.
                                if (BSRealmController.findBarcodeByItemId(itemId) == null) {
                                    // Clears the highlighted row while the request is pending.
                                    vh.itemAdapter.setSelectedPosition(-1);
                                    mActivity.doRequest(BaseRequestCode.BS_SCAN, null,
                                            new Gson().toJson(request));

                                    Logger.i(TAG, itemId + " - " + barcode);
                                } else {
                                    type = "fix previous scan";

                                    JSONObject body = new JSONObject();
                                    try {
                                        body.put("barcode", barcode);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    vh.itemAdapter.setSelectedPosition(-1);
                                    mActivity.doRequest(BaseRequestCode.BS_EDIT_SCAN,
                                            new String[]{itemId}, body);
                                }

                                LocalyticsUtils.tagEvent("barcode scan - item scanned",
                                        "type", type,
                                        "store name", receipt.getStoreName());

                                // Reset the current select item
                                currentItemPosition = -1;
                            }

                            // Runs after every detection that was not rejected, including ones
                            // made with no item selected. So frames "A", "A" with an item selected
                            // send one request, and a value read before selection is accepted on
                            // the first matching frame after it.
                            lastScanResult = barcode;
                        }
                    });
                }
            }
        });
    }

    private void setFields() {
        String receiptId = getArguments().getString("bsReceiptId");
        // Both lookups use the same id; either may return null, and onResume and
        // initializeViewHolder handle each case.
        receiptSummary = BSRealmController.findBSReceiptSummaryByPublicId(receiptId);
        receipt = BSRealmController.findBSReceiptByPublicId(receiptId);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A click only selects the item; the next two matching reads submit it.
        currentItemPosition = position;
        vh.scannerMessage.setText(R.string.scan_the_barcode_here);
    }

    @Override
    public void onUpdateItemSuccess(String itemId, boolean isSuccess) {
        // Display the check mark icon for 2 seconds
        vh.itemAdapter.notifyDataSetChanged();
        vh.scannerMessage.setVisibility(View.GONE);
        vh.scannerMessage.setText(R.string.tap_an_item_to_select);

        if (isSuccess) {
            vh.checkMark.setVisibility(View.VISIBLE);
            ViewCompat.setAlpha(vh.checkMark, 1);
            vh.checkMark.animate()
                    .alpha(0)
                    .setStartDelay(2000L)
                    .setDuration(100)
                    .start();
        }

        // Cancels an earlier pending runnable, so each new result restarts the 2100 ms window.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(displayScannerMessage,
                2100L);

        // May replace the message text with the congratulation, which becomes visible when the
        // delayed runnable runs.
        checkIfUserScanAllItems();
    }

    private void checkIfUserScanAllItems() {
        String receiptId = receipt.getPublicId();
        long scannedItems = BSRealmController.countScannedItemsByReceiptId(receipt.getPublicId());
        long totalItems = BSRealmController.countItemsByReceiptId(receipt.getPublicId());

        // Exact equality of the two Realm counts; a receipt with zero items also counts as
        // finished.
        if (scannedItems == totalItems) {
            vh.scannerMessage.setText(R.string.congrats_you_finished_scanning);
            BSRealmController.updateScanAllItemsInBSReceiptSummary(receiptId);
        }
    }

    @Override
    public void onScanBarcode(String itemId, String barcode, boolean isSuccess) {
        // Passes this fragment as the listener that Realm calls through onUpdateItemSuccess.
        BSRealmController.updateBSReceipt(itemId, barcode, this, isSuccess);
        vh.scannerMessage.setText("");
    }

    /**
     * Posted by onUpdateItemSuccess to restore the normal prompt after the check mark.
     */
    private Runnable displayScannerMessage = new Runnable() {
        @Override
        public void run() {
            if (vh.scannerMessage != null) {
                vh.checkMark.setVisibility(View.GONE);
                vh.scannerMessage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Caches the layout's views; itemAdapter is set later, in initializeViewHolder.
     */
    private static class ViewHolder {
        public TextView storeName;
        public TextView purchaseDate;
        public RecyclerView itemList;
        public BSItemAdapter itemAdapter;
        public CameraSourcePreview cameraView;
        public TextView scannerMessage;
        public ImageView checkMark;

        private static ViewHolder create(View view) {
            ViewHolder holder = new ViewHolder();
            holder.storeName = (TextView) view.findViewById(R.id.txt_scanner_store_name);
            holder.purchaseDate = (TextView) view.findViewById(R.id.txt_scanner_purchase_date);
            holder.itemList = (RecyclerView) view.findViewById(R.id.recycler_scanner_items);
            holder.cameraView = (CameraSourcePreview) view.findViewById(R.id.camera_view);
            holder.scannerMessage = (TextView) view.findViewById(R.id.txt_scanner_message);
            holder.checkMark = (ImageView) view.findViewById(R.id.img_scanner_checkmark);

            return holder;
        }
    }
}
