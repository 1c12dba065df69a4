/*
 * Base activity that the app's screens extend; it ties lifecycle callbacks to analytics, keeps
 * device and push registration current, and routes server responses and errors. onCreate sets up
 * the shared preference and balance singletons and then calls upgrade(). The UPGRADE response
 * stores the version name and triggers a SETTINGS request, and getRequest attaches listeners that
 * save each response into Preferences. onResume calls register() for push setup, clears
 * notifications and tags notification clicks from the current intent. onError consumes known API
 * error codes and passes all other errors, and authentication failures as well, on to the base
 * class.
 */
package com.daltara.app.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.daltara.app.BaseHelperActivity;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.R;
import com.daltara.app.dialogs.InviteFriendDialog;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.interfaces.ITrackable;
import com.daltara.app.model.json.CoinMenuPOJO;
import com.daltara.app.model.json.PushToken;
import com.daltara.app.model.json.ResourcesPOJO;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.UserDevice;
import com.daltara.app.model.json.invite.MyInviteCode;
import com.daltara.app.model.json.photo.NotifyZServerRqstPOJO;
import com.daltara.app.model.json.photo.Survey;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.utils.network.ErrorCodes;
import com.daltara.app.utils.network.requests.DaltaraRequest;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;
import il.co.taldatro.infrastructure.interfaces.IActivity;
import il.co.taldatro.infrastructure.models.ApiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class DaltaraActivity extends NetworkActivity implements ITaggable, ITrackable {

    /**
     * Balance helper exposed to subclasses through getBalanceProvider(); it is assigned in
     * onCreate, so it is null before that.
     */
    protected BalanceProvider mBalanceProvider;
    /**
     * Shared settings store; the response listeners in getRequest and upgrade() read and write
     * through it, so it must be set before any request is issued.
     */
    protected Preferences mPreferences;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that processIntent, which onResume calls afterwards,
        // inspects the newest launch intent rather than the one that created the activity.
        setIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subclasses that return null from getPageName send no screen event.
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsUtils.createScreenEvent(pageName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons are fetched before upgrade(), which reads the API key and the stored
        // version from mPreferences.
        mPreferences = Preferences.getInstance(this);
        mBalanceProvider = BalanceProvider.getInstance(this);
        upgrade();
        AppsFlyerLib.sendTracking(getApplicationContext());
        initializeLocalyticsSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected IActivity getHelper() {
        return new BaseHelperActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register() runs on every resume, so a push token that was unavailable earlier is tried
        // again here until a registration id is stored.
        register();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app's posted notifications once any of its screens comes to the front.
        notificationManager.cancelAll();
        // Reads getIntent(), which onNewIntent keeps current.
        processIntent(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initializeLocalyticsSession() {
        Preferences preferences = Preferences.getInstance(this);
        // An empty API key means no signed-in user; with a key present, a non-empty panelist id
        // selects "Panelist". For example, a key with an empty panelist id gives "Non panelist",
        // and no key gives "Unknown" whatever the panelist id is.
        boolean userIsLogged = !preferences.get(R.string.key_api_key, "").isEmpty();
        boolean userIsPanelist = !preferences.get(R.string.key_panelist_id, "").isEmpty();
        String value = userIsLogged ? (userIsPanelist ? "Panelist" : "Non panelist") : "Unknown";
        Localytics.setCustomDimension(0, value);
    }

    @Override
    public void tagEvent(String event) {
        LocalyticsUtils.tagEvent(event);
    }

    public Preferences getPreferences() {
        return mPreferences;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onResponse(int id, T response) {
        // Only UPGRADE is intercepted; the base class still receives every response, UPGRADE
        // included, after the switch.
        switch (id) {
            case BaseRequestCode.UPGRADE:
                UserDevice userDevice = (UserDevice)response;
                // Storing the reported version name lets upgrade() skip the request on later
                // launches until the version changes.
                mPreferences.set(R.string.pref_current_application_version, userDevice.getVersionName());
                // The survey flag from resources becomes the single SETTINGS parameter, sent as
                // "true" or "false".
                Boolean isSurveyOn = getResources().getBoolean(R.bool.survey_enabled);
                doRequest(BaseRequestCode.SETTINGS, new String[]{isSurveyOn.toString()}, null);
                break;
        }

        super.onResponse(id, response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Request getRequest(int requestId, String[] parameters, Object data) {
        // Each listed case binds a listener that saves its result in Preferences.
        switch (requestId) {
            case BaseRequestCode.ENABLE_PUSH_NOTIFICATIONS:
                return DaltaraRequest.request(this, requestId, data, new Response.Listener<PushToken>() {
                    @Override
                    public void onResponse(PushToken token) {
                        // Records that the server accepted the token; register() itself checks
                        // only the stored registration id.
                        mPreferences.set(R.string.key_is_gcm_registered, true);
                    }
                });
            case BaseRequestCode.GET_SURVEY:
                return DaltaraRequest.request(this, requestId, parameters, data, new Response.Listener<Survey>() {
                    @Override
                    public void onResponse(Survey result) {
                        // A type of "receipt" goes under the receipt survey key; any other type is
                        // stored as the product survey.
                        if (result.getType().equals("receipt")) {
                            mPreferences.set(R.string.key_receipt_survey, result);
                        } else {
                            mPreferences.set(R.string.key_product_survey, result);
                        }
                    }
                });
            case BaseRequestCode.SETTINGS:
                return DaltaraRequest.request(this, requestId, parameters, data, new Response.Listener<Settings>() {
                    @Override
                    public void onResponse(Settings result) {
                        // The full Settings object is stored, and its static resource paths and
                        // coin values are also copied into separate keys for direct lookup.
                        mPreferences.set(R.string.pref_settings, result);

                        ResourcesPOJO staticResources = result.getStaticResources();
                        mPreferences.set(R.string.key_settings_host , staticResources.getHost());
                        mPreferences.set(R.string.key_settings_root_path , staticResources.getRootPath());
                        mPreferences.set(R.string.key_settings_receipt_path , staticResources.getReceiptPath());
                        mPreferences.set(R.string.key_settings_product_path , staticResources.getProductPath());
                        mPreferences.set(R.string.key_settings_prize_path , staticResources.getPrizePath());
                        mPreferences.set(R.string.key_settings_ntp_server , staticResources.getNtpHost());
                        mPreferences.set(R.string.key_settings_eula,staticResources.getEula());
                        mPreferences.set(R.string.key_settings_about,staticResources.getAbout());

                        CoinMenuPOJO coins = result.getCoinMenu();
                        mPreferences.set(R.string.key_settings_receipt_coins , coins.getReceipt());
                        mPreferences.set(R.string.key_settings_product_coins , coins.getProduct());
                        mPreferences.set(R.string.key_settings_cash_out_value , coins.getCashOut());
                    }
                });
            case BaseRequestCode.GET_MY_INVITE_CODE:
                return DaltaraRequest.request(this, requestId, new Response.Listener<MyInviteCode>() {
                    @Override
                    public void onResponse(MyInviteCode myInviteCode) {
                        mPreferences.set(R.string.key_invite_code, myInviteCode.getInviteCode());

                        // A stored share text switches the invite dialog to its congratulations
                        // variant; without one, the plain dialog is shown.
                        String shareText = mPreferences.get(R.string.key_share_sw, (String) null);
                        boolean showCongratsDialog = shareText != null;

                        InviteFriendDialog.show(DaltaraActivity.this.getSupportFragmentManager(),
                                DaltaraActivity.this.mPreferences, showCongratsDialog);
                    }
                });
        }
        // Every other request id is built with no listener of its own.
        return DaltaraRequest.request(this, requestId, parameters, data, null);
    }

    private void processIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // An intent with no extras or no "from" extra throws here, and the catch below
            // swallows it, so ordinary launches pass silently.
            if (extras.getString("from").equals("notification")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Type", extras.getString("type"));
                // The notification's "type" extra is attached to the tagged event as its "Type"
                // attribute.
                Localytics.tagEvent("Notification Clicked", map);
                // Removing the marker and storing the intent back stops the same click from being
                // tagged again on the next onResume.
                intent.removeExtra("from");
                setIntent(intent);
            }
        } catch (Exception ignore){
        }
    }


    /**
     * Runs only for a signed-in user (non-empty API key) and only when the stored version differs
     * from the device's current one. On the first launch the comparison is against the default
     * "unknown", so the request is sent; the UPGRADE case in onResponse then stores the new
     * version and requests settings.
     */
    public void upgrade() {
        String apiKey=mPreferences.get(R.string.key_api_key,"");
        if (!apiKey.isEmpty()) {
            String version = mPreferences.get(R.string.pref_current_application_version, "unknown");
            UserDevice userDevice = new UserDevice(this);
            if (!version.equals(userDevice.getVersionName())) {
                String json = new Gson().toJson(userDevice);
                doRequest(BaseRequestCode.UPGRADE, null, json);
            }
        }
    }

    public void register() {
        String apiKey=mPreferences.get(R.string.key_api_key,"");
        if (!apiKey.isEmpty()) {
            // A non-empty stored registration id skips push setup entirely.
            String registrationId = mPreferences.get(R.string.key_gcm_registered_id, "");
            if (registrationId.isEmpty()) {
                // Without Play Services, or when Firebase has no token yet, nothing is sent, and
                // the next onResume tries again.
                if (AppUtils.checkPlayServices(this)) {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    if (token != null) {
                        AppUtils.setGCMRegistrationId(token);
                        Localytics.setPushRegistrationId(token);
                        // The token is sent as JSON inside a PushToken, and the
                        // ENABLE_PUSH_NOTIFICATIONS listener then marks registration as done.
                        String json = new Gson().toJson(new PushToken(token));
                        doRequest(BaseRequestCode.ENABLE_PUSH_NOTIFICATIONS, null, json);
                    }
                }
            }
        }
    }

    @Override
    public <T> void onError(int requestId, VolleyError error, String[] parameters,T data) {
        // Cases that set this flag are fully consumed here; all others, including authentication
        // errors and non-API Volley errors, also reach the base handler.
        boolean errorHandled = false;
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            switch (apiError.getCode()) {
                case ErrorCodes.AUTHENTICATION_ERROR:

                    // Wipes all stored preferences, the API key included, then restarts at sign-in
                    // and finishes this screen; errorHandled stays false, so the base handler
                    // still runs.
                    mPreferences.clear();
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                    break;
                case ErrorCodes.REACHED_LIMIT_ERROR:
                    // If LoadingActivity is active it is told about the fraud failure directly;
                    // otherwise its static warning flag is left set for it to read.
                    if (LoadingActivity.sActive) {
                        LoadingActivity.sendErrorListenerCalled(this, LoadingActivity.UploadStates.FAIL_FRAUD);
                    } else {
                        LoadingActivity.sShowFraudWarning = true;
                    }
                    // For an upload notification, the photo group found by file name is marked as
                    // fraud in the database; when no group matches, nothing is updated.
                    if (data instanceof NotifyZServerRqstPOJO ) {
                        NotifyZServerRqstPOJO notifyZServerRqstPOJO = (NotifyZServerRqstPOJO)data;
                        String filename = notifyZServerRqstPOJO.getFilename();
                        PhotoGroup photoGroup = PhotoGroup.getGroupbySnapshotName(filename);
                        if (photoGroup != null) {
                            PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET IS_FRAUD=? WHERE ID =? ", "1", "" + photoGroup.getId());
                        }
                    }

                    errorHandled = true;
                    break;
                case ErrorCodes.DUPLICATE_SNAPSHOT_ERROR:
                    if(data instanceof  JSONObject){
                        JSONObject currentObject = (JSONObject)data;
                        // optString yields an empty id when the field is absent, and that id is
                        // passed to the delete unchanged.
                        String snapshotId = currentObject.optString("snapshotId");
                        PhotoGroup.deletePhotoGroupBySnapshotId(snapshotId);
                    }

                    errorHandled = true;
                    break;
                case ErrorCodes.DUPLICATE_CLAIM_ERROR:
                    // Duplicate claims are consumed with no user feedback.
                    errorHandled = true;
                    break;
                case ErrorCodes.LOW_SCORE_ERROR:
                    // Opens the gift card warning screen in place of the generic error handling.
                    GeneralFragmentContainerActivity.startActivity(this, GeneralFragmentContainerActivity.WarningType.GIFT_CARD_WARNING);
                    errorHandled = true;
                    break;
                case ErrorCodes.OLD_VERSION_ERROR:
                    showNewVersionDialog();
                    errorHandled = true;
                    break;
            }
        }

        if (!errorHandled) {
            super.onError(requestId, error, parameters,data);
        }
    }

    public void showNewVersionDialog(){
        Dialog dialog = new Dialog(this);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature has to come before setContentView, or the framework throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(R.layout.dialog_new_version);
        Button updateBtn = (Button)dialog.findViewById(R.id.bdNewVersionUpdate);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daltara.app")));
                } catch (ActivityNotFoundException anfe) {
                    // When no app handles the store URI, the store page opens in a browser
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.daltara.app")));
                }
            }
        });
        // The dialog cannot be dismissed with back or an outside tap.
        dialog.setCancelable(false);
        dialog.show();
    }

    public BalanceProvider getBalanceProvider() {
        return mBalanceProvider;
    }
}
