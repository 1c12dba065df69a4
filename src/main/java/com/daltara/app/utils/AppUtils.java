/*
 * Static helpers for app-wide checks and actions: reading and writing registration flags and IDs
 * through Prefs, testing connectivity, external storage and Play services, reading the installed
 * version name, and starting the support-mail and store intents. Methods without a Context
 * parameter reach preferences and the package manager through MyApplication.getInstance(), so they
 * need the application object to exist, while the Context-taking variants use the caller's
 * context. The methods that show UI, hasSdCard and checkPlayServices, need a live
 * FragmentActivity.
 */
package com.daltara.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.ui.dialog.OkDialog;

public final class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * A user counts as registered once a non-empty token is stored; a missing token and an empty
     * one both mean not registered.
     */
    public static boolean isUserRegistered(Context context){
        String token = Prefs.getStringProperty(context,R.string.key_user_token);
        return !TextUtils.isEmpty(token);
    }

    public static boolean isGCMIdRegisteredOnServer(){
        boolean result = Prefs.getBooleanProperty(MyApplication.getInstance(), R.string.key_is_gcm_registered);
        LogHelper.d(TAG, "isGCMIdRegisteredOnServer() [result=" + result+"]");
        return result;
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public static void setGCMIdRegisteredOnServer(){
        Prefs.setBooleanProperty(MyApplication.getInstance(), R.string.key_is_gcm_registered , true);
    }

    public static String getGCMRegistrationId(){
        String regId = Prefs.getStringProperty(MyApplication.getInstance().getApplicationContext(), R.string.key_gcm_registered_id);
        LogHelper.d(TAG, "getGCMRegistrationId() [hasResult=" + !TextUtils.isEmpty(regId) + "]");
        return regId;
    }

    public static void setGCMRegistrationId(String regId){
        Prefs.setStringProperty(MyApplication.getInstance().getApplicationContext(),R.string.key_gcm_registered_id,regId);
        LogHelper.d(TAG, "setGCMRegistrationId() [hasResult=" + !TextUtils.isEmpty(regId) + "]");
    }

    /**
     * Returns false when there is no active network, when it is not connected, and also when it is
     * roaming, so a roaming device is reported as offline.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && !netInfo.isRoaming();
    }


    /**
     * Only the MEDIA_MOUNTED state counts as present, so read-only or unmounted storage returns
     * false, after the insert-card dialog is shown on the activity's support fragment manager.
     */
    public static boolean hasSdCard(FragmentActivity activity) {
    /* check SDCard exist */
       boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if(!isSDPresent){
            OkDialog dialog = OkDialog.getInstance(activity.getString(R.string.insert_sd_card_title),activity.getString(R.string.insert_sd_card));
            dialog.show(activity.getSupportFragmentManager(), OkDialog.TAG);
        }
        return  isSDPresent;
    }

    /**
     * Falls back to "0" when the package manager is null or the package lookup fails; the Context
     * overload below does the same lookup without the null check.
     */
    public static String getAppVersion(){
        String version = "0";
        try {
            PackageManager pm = MyApplication.getInstance().getPackageManager();
            if (pm != null) {
                PackageInfo pInfo = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
                version = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.d(TAG, e.getMessage());
        }
        return version;
    }

    public static String getAppVersion(Context context){
        String version = "0";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.d(TAG, e.getMessage());
        }

        return version;
    }

    public static void contactUs(Context ctx) {
        contactUs(ctx, R.string.contact_us_default_subject);
    }

    /**
     * The body is filled from R.string.contact_email_body with, in this order, the stored email,
     * version name, device model, panelist ID, account ID and the ANDROID_ID after Secure.sha512,
     * so the resource's placeholders must follow that order.
     */
    public static void contactUs(Context ctx, int subjectResId) {
        String userName = Prefs.getStringProperty(ctx, R.string.key_email);
        String model = Build.MODEL;
        String appVersion = getAppVersion(ctx);
        String panelistId = Prefs.getStringProperty(ctx, R.string.key_panelist_id);
        String userId = Prefs.getStringProperty(ctx, R.string.key_account_id);
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = Secure.sha512(androidId);

        String emailText = ctx.getString(R.string.contact_email_body, userName, appVersion, model, panelistId, userId, androidId);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",ctx.getString(R.string.support_mail), null));

        String contactUsSubject = ctx.getString(subjectResId);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, contactUsSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        ctx.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Opens the store listing through the market: scheme; when no installed app handles that
     * scheme, the ActivityNotFoundException is caught and a toast is shown instead.
     */
    public static void launchMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=com.daltara.app");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; any other result returns false, and the
     * library's resolution dialog is shown only when the error is user-resolvable.
     */
    public static boolean checkPlayServices(FragmentActivity fragmentActivity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(fragmentActivity);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(fragmentActivity, result,
                        1111).show();
            }
            return false;
        }
        return true;
    }
}
