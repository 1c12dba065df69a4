/*
 * Floating dialog anchored near the top right that shows the coin balance and how many coins a
 * receipt or product snap earns. It compares the balance with the cash-out threshold once, when
 * the dialog is built. At or below the threshold the main button just closes; above it the button
 * becomes Claim. A Claim tap sends flagged users to a fraud warning screen and starts a
 * CASH_OUT_PRIZE request through the host NetworkActivity for everyone else. Each button logs an
 * analytics event under mScreenName.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.R;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.network.BaseRequestCode;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class CoinsDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = CoinsDialog.class.getSimpleName();

    /**
     * Screen name used for the screen event and every click event; set at the start of
     * onCreateDialog.
     */
    private String mScreenName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the view becomes the content of the plain Dialog built below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coins_btn, null, false);
        Context ctx = getActivity();

        mScreenName = "coins_dialog";

        int coinsBalance = BalanceProvider.getInstance(getActivity()).get().getCoins();
        Preferences prefs = Preferences.getInstance(getActivity());
        // Both snap values default to 0 when the settings have not been stored.
        int receiptVal = prefs.get(R.string.key_settings_receipt_coins, 0);
        int productVal = prefs.get(R.string.key_settings_product_coins, 0);
        int giftCardValue = Prefs.getIntProperty(ctx, R.string.key_settings_cash_out_value);

        // Strictly greater: with a threshold of 500, a balance of 500 keeps the plain mode and 501
        // switches to Claim. The flag is final, so the click listener sees the value from build
        // time even if the balance changes while the dialog is open.
        final boolean giftCardMode = coinsBalance > giftCardValue;

        TextView title = (TextView) view.findViewById(R.id.tvdCoinsTitle);
        title.setText(getString(R.string.you_have_x_coins, coinsBalance));

        TextView receiptTV = (TextView) view.findViewById(R.id.tvd_coins_receipt_val);
        receiptTV.setText(getString(R.string.snap_receipt_val, receiptVal));

        TextView productTV = (TextView) view.findViewById(R.id.tvd_coins_product_val);
        productTV.setText(getString(R.string.snap_product_val, productVal));

        TextView desc = (TextView) view.findViewById(R.id.tvdCoinsDesc);

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.ibdCoinsCloseDialog);
        closeBtn.setOnClickListener(this);

        Button gotItBtn = (Button) view.findViewById(R.id.bd_coins_gotit);
        if (giftCardMode) {
            gotItBtn.setText(R.string.claim);
            // Restyles only for flagged users; others keep the default button look with the Claim
            // label.
            convertFraudBtn(gotItBtn);
            // Both messages take the threshold as their format argument; only the text resource
            // differs by mode.
            desc.setText(ctx.getString(R.string.coins_dialog_msg2, giftCardValue));
        } else {
            desc.setText(ctx.getString(R.string.coins_dialog_msg, giftCardValue));
        }
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!giftCardMode) {
                    // Dismissed before any navigation or request, in both branches.
                    dismiss();
                    AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "ok");
                } else {
                    dismiss();
                    // Read again at click time, so a flag set after the dialog opened still routes
                    // to the warning.
                    boolean isFrauder = Preferences.getInstance(getActivity()).get(R.string.pref_is_frauder, false);
                    if(isFrauder) {
                        AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "claim_fraud");
                        GeneralFragmentContainerActivity.startActivity(getActivity(), GeneralFragmentContainerActivity.WarningType.FRAUD_LEVEL_WARNING);
                    } else {
                        AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "claim");
                        // Without a NetworkActivity host, the claim tap only closes the dialog and
                        // logs.
                        if (getActivity() instanceof NetworkActivity) {
                            ((NetworkActivity) getActivity()).doRequest(BaseRequestCode.CASH_OUT_PRIZE);
                        }
                    }
                }
            }
        });

        // A plain Dialog is built so the window can be positioned and made title-less and
        // transparent.
        Dialog dialog = new Dialog(getActivity());
        setPosition(dialog);
        Window dialogWindow = dialog.getWindow();
        // Must come before setContentView, since a window feature can't be requested after content
        // is added.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shape show without the default dialog
        // frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        AnalyticsUtils.createScreenEvent(mScreenName);

        return dialog;
    }

    /**
     * Adds the fraud icon on the right of the button and swaps its background.
     */
    private void convertFraudBtn(Button claimBtn) {
        boolean isFrauder = Preferences.getInstance(getActivity()).get(R.string.pref_is_frauder, false);
        if(isFrauder) {
            claimBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_fraud_cashout_claim, 0);
            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                claimBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fraud_cashout_claim_background));
            } else {
                claimBtn.setBackground(getResources().getDrawable(R.drawable.btn_fraud_cashout_claim_background));
            }
        }
    }

    @SuppressWarnings("deprecation")
	private void setPosition(Dialog dialog){
        Window window = dialog.getWindow();
        // With right gravity the x offset is measured from the right edge, so the dialog sits 20dp
        // in from the right and 42dp down from the top.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Converts dp to pixels; at a density of 2.0, 20dp becomes 40px and 42dp becomes 84px.
        wlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());

        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View view) {
        // Handles only the close icon; the main button has its own listener set above.
        switch (view.getId()){
            case R.id.ibdCoinsCloseDialog:
                dismiss();
                AnalyticsUtils.createEvent(R.string.category_misc, mScreenName, "close");
                break;
        }
    }
}
