package com.daltara.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.IntentExtras;

/**
 * Full screen container activity that presents a warning fragment.
 * Closes or returns to the main activity when ok is pressed.
 */
public class GeneralFragmentContainerActivity extends BaseActivity {

    private String mScreenName;
    private WarningType mWarningType;

    /**
     * Start the container with a resource id.
     *
     * @param ctx         The context
     * @param resId       The resource id
     */
    public static void startActivity(Context ctx, int resId) {
        Intent i = new Intent(ctx, GeneralFragmentContainerActivity.class);
        i.putExtra(IntentExtras.EXTRA_LAYOUT_RESOURCE_ID, resId);
        ctx.startActivity(i);
    }

    /**
     * Present a warning to the user.
     *
     * @param ctx         The context
     * @param warningType The warning type
     */
    public static void startActivity(Context ctx, WarningType warningType) {
        Intent i = getIntent(ctx, warningType);
        ctx.startActivity(i);
    }

    /**
     * Build the intent that presents a warning to the user.
     *
     * @param ctx         The context
     * @param warningType The warning type
     */
    public static Intent getIntent(Context ctx, WarningType warningType) {
        Intent i = new Intent(ctx, GeneralFragmentContainerActivity.class);
        // Lets the warning be started from a non-activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(IntentExtras.EXTRA_WARNING_TYPE, warningType.toString());
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this precedes both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general);

        String warningType = getIntent().getStringExtra(IntentExtras.EXTRA_WARNING_TYPE);
        // A given extra must hold an exact WarningType name; otherwise valueOf throws
        // IllegalArgumentException. The resource-id start gives none, which is NONE.
        mWarningType = warningType == null ? WarningType.NONE : WarningType.valueOf(warningType);

        if(warningType != null) {
            setScreenName();
            showFragment(mWarningType);
        }
    }

    /**
     * NONE leaves mScreenName unset, so the ok event is then tagged with a null screen name.
     */
    public void setScreenName() {

        switch (mWarningType) {
            case REMEMBER_WARNING:
                mScreenName = "product_warning";
                break;

            case GIFT_CARD_WARNING:
                mScreenName = "cash_out_rejected";
                break;

            case FRAUD_WARNING:
                mScreenName = "upload_fraud_warning";
                break;

            case FRAUD_LEVEL_WARNING:
                mScreenName = "fraud_see_why";
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the navigation bar again on every resume.
        GeneralUtils.hideNavigationBar(this);
    }

    /**
     * Back is swallowed so the warning can only be left through ok.
     */
    @Override
    public void onBackPressed() {
        // Ignore
    }

    public void showFragment(WarningType warningType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.flaGeneralActContainer, WarningFragment.getInstance(warningType))
                .commit();
    }

    public static enum WarningType {
        NONE,
        REMEMBER_WARNING,
        GIFT_CARD_WARNING,
        FRAUD_WARNING,
        FRAUD_LEVEL_WARNING
    }

    /**
     * Fraud warnings return to the main activity before closing, the others just close, and NONE
     * leaves the screen open.
     */
    public void onOkPressed(View v) {
        AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "ok");

        switch (mWarningType) {
            case REMEMBER_WARNING:
                finish();
                break;

            case GIFT_CARD_WARNING:
                finish();
                break;

            case FRAUD_WARNING:
            case FRAUD_LEVEL_WARNING:
                MainActivity.startActivity(this);
                finish();
                break;

            default:
                break;
        }
    }
}
