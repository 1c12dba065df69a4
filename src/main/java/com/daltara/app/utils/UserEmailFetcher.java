package com.daltara.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The e-mail of the device's Google account, to fill in the sign-up and sign-in forms.
 */
public class UserEmailFetcher {

    /**
     * Returns null when the device has no Google account.
     */
    public static String getEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
