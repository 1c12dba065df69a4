/*
 * Persists the settings reply and then forwards it to an optional wrapped listener. The full JSON
 * string is stored first. It is then parsed with Gson so that the static-resource host and paths,
 * NTP host, EULA and about text, and the coin menu values can each go to their own preference key.
 * The wrapped listener runs only after all these writes, so it can read the new values, and it is
 * skipped for a null response.
 */
package com.daltara.app.api.response;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.model.json.CoinMenuPOJO;
import com.daltara.app.model.json.ResourcesPOJO;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;

import org.json.JSONObject;

public class SettingsListener implements Response.Listener<JSONObject> {
    
    /**
     * Optional downstream listener; when null the settings are only stored.
     */
    private Response.Listener<JSONObject> mListener;
    
    public SettingsListener(Response.Listener<JSONObject> listener){
        mListener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        Context ctx = MyApplication.getInstance().getApplicationContext();
        if (response != null){
            String settings = response.toString();
            // Saved before parsing, so the raw settings remain stored even if the Gson step
            // throws.
            Preferences.getInstance(ctx).set(R.string.pref_settings, settings);

            Settings settingsResponse = new Gson().fromJson(settings, Settings.class);
            ResourcesPOJO staticResources = settingsResponse.getStaticResources();
            if (staticResources != null){
                Prefs.setStringProperty(ctx, R.string.key_settings_host, staticResources.getHost());
                Prefs.setStringProperty(ctx, R.string.key_settings_root_path, staticResources.getRootPath());
                Prefs.setStringProperty(ctx, R.string.key_settings_receipt_path, staticResources.getReceiptPath());
                Prefs.setStringProperty(ctx, R.string.key_settings_product_path, staticResources.getProductPath());
                Prefs.setStringProperty(ctx, R.string.key_settings_prize_path, staticResources.getPrizePath());
                Prefs.setStringProperty(ctx, R.string.key_settings_ntp_server, staticResources.getNtpHost());
                Prefs.setStringProperty(ctx, R.string.key_settings_eula, staticResources.getEula());
                Prefs.setStringProperty(ctx, R.string.key_settings_about, staticResources.getAbout());
                // Set to true whenever static resources are present, whatever the EULA string
                // itself holds, including null or empty.
                Prefs.setBooleanProperty(ctx, R.string.key_settings_eula_is_available, true);
            }
            CoinMenuPOJO coinMenu = settingsResponse.getCoinMenu();
            if (coinMenu != null){
                Prefs.setIntProperty(ctx, R.string.key_settings_receipt_coins, coinMenu.getReceipt());
                Prefs.setIntProperty(ctx, R.string.key_settings_product_coins, coinMenu.getProduct());
                Prefs.setIntProperty(ctx, R.string.key_settings_cash_out_value, coinMenu.getCashOut());
            }
            if (mListener != null){
                mListener.onResponse(response);
            }
        }
    }
}
