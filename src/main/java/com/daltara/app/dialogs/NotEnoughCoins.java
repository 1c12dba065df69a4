/*
 * Builds the not-enough-coins dialog: newInstance puts the localized title and message into the
 * fragment arguments under Intent.EXTRA_TITLE and Intent.EXTRA_TEXT.
 */
package com.daltara.app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.ui.dialog.OkDialog;

/**
 * Tells the user that the coins don't cover the entries asked for.
 */
public class NotEnoughCoins extends OkDialog {
    public static final String TAG = NotEnoughCoins.class.getSimpleName();

    public static NotEnoughCoins newInstance() {
        // The application context supplies the strings, so the dialog can be built before it is
        // attached to any activity.
        Context context = MyApplication.getInstance().getApplicationContext();
        NotEnoughCoins dialog = new NotEnoughCoins();
        Bundle args = new Bundle();
        args.putString(Intent.EXTRA_TITLE, context.getString(R.string.not_enough_coins));
        args.putString(Intent.EXTRA_TEXT, context.getString(R.string.not_enough_coins_msg));
        dialog.setArguments(args);
        return dialog;
    }
}
