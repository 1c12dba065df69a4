/*
 * Shows a success or failure screen after an upload, chosen by the finish-type extra set in
 * startActivity. On success it shows the coin reward configured for receipts or for products and
 * logs snap events to several analytics services. On failure it only records the screen name. Back
 * and the finish button both log an event and open MainActivity.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.daltara.app.BaseActivity;
import com.daltara.app.R;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.IntentExtras;
import com.daltara.app.utils.Prefs;

public class UploadFinishActivity extends BaseActivity {
    /**
     * Request code passed when this screen is started for a result.
     */
    public static final int REQUEST_CLOSE = 352;

    private String mScreenName;
    protected ProgressDialog dialog;
    private boolean mIsReceipt;

    public enum UploadFinishType {
        UploadSuccess, UploadFailure
    }

    /**
     * Stores the finish type under its enum name so that onCreate can turn it back into the enum
     * with valueOf.
     */
    public static void startActivity(Activity parent, UploadFinishType finishType, boolean isReceipt) {

        Intent intent = new Intent(parent, UploadFinishActivity.class);
        intent.putExtra("EXTRA_UPLOAD_TYPE", finishType.toString());
        intent.putExtra(IntentExtras.EXTRA_PHOTO_TYPE, isReceipt);

        parent.startActivityForResult(intent, REQUEST_CLOSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        String type = getIntent().getStringExtra("EXTRA_UPLOAD_TYPE");
        // Defaults to receipt when the extra is absent.
        mIsReceipt = getIntent().getBooleanExtra(IntentExtras.EXTRA_PHOTO_TYPE, true);

        if (UploadFinishType.valueOf(type) == UploadFinishType.UploadSuccess) {
            setContentView(R.layout.activity_upload_success);
            mScreenName = "upload_successful";

            TextView messageTV = (TextView) findViewById(R.id.tvfUploadSuccessMsg);
            if (mIsReceipt) {
                tagEvent("snapped receipt");
                // The reward shown comes from the receipt coin setting here and from the product
                // coin setting in the other branch.
                messageTV.setText(getString(R.string.congratulation_you_earn_x_coins, Prefs.getIntProperty(this, R.string.key_settings_receipt_coins)));
            } else {
                tagEvent("snapped nonreceipt");
                messageTV.setText(getString(R.string.congratulation_you_earn_x_coins, Prefs.getIntProperty(this, R.string.key_settings_product_coins)));
            }
            tagEvent("snapped");

            AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "snapped", "");
            AppEventsLogger.newLogger(this).logEvent("Snapped");
        } else {
            setContentView(R.layout.activity_upload_failure);
            mScreenName = "upload_failed";
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onStart() {
        super.onStart();
        // mScreenName was already set in onCreate, which runs before onStart.
        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back does not just finish this screen; it logs an event and
        // opens MainActivity instead.
        AnalyticsUtils.createEvent(mIsReceipt ? R.string.category_receipt : R.string.category_non_receipt, mScreenName, "onBackPressed");
        MainActivity.startActivity(UploadFinishActivity.this);
    }

    /**
     * Logs which photo type was finished, then opens MainActivity, the same destination as back.
     */
    public void onFinishClick(View v) {
        if(mIsReceipt) {
            tagEvent("Get coins (receipt)");
        } else {
            tagEvent("Get coins (product)");
        }
        AnalyticsUtils.createEvent(mIsReceipt ? R.string.category_receipt : R.string.category_non_receipt, mScreenName, "ok");
        MainActivity.startActivity(UploadFinishActivity.this);
    }
}
