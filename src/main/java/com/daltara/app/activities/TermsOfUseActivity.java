/*
 * Shows the terms of use, fetched in two steps. The license-settings response stores the
 * static-resource host, root path and eula path in Preferences and then starts the license-file
 * request. That request's HTML body is rendered in the content view. Each onStart resumes at the
 * first step not yet finished, and the close button finishes the activity.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daltara.app.R;
import com.daltara.app.model.json.ResourcesPOJO;
import com.daltara.app.model.json.Settings;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.UrlUtils;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.utils.network.requests.DaltaraRequest;

import il.co.taldatro.infrastructure.network.requests.FileRequest;

public class TermsOfUseActivity extends DaltaraActivity implements View.OnClickListener {

    private final ViewHolder mHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_terms_of_use);

        mHolder.content = (TextView) findViewById(R.id.txt_content);

        mHolder.close = findViewById(R.id.btn_close);
        mHolder.close.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // startRequestCode returns 0 once both steps are finished, and getRequest maps 0 to no
        // request.
        doRequest(startRequestCode());
    }

    /**
     * Maps the two license request codes to their builders; any other code yields null.
     */
    @Override
    public Request getRequest(int requestCode, String[] params, Object data) {
        Request request = null;
        switch (requestCode) {
            case BaseRequestCode.LICENSE_SETTINGS:
                request = requestSettings();
                break;
            case BaseRequestCode.LICENSE_FILE:
                request = requestTermsOfUse();
                break;
        }
        return request;
    }

    private Request requestTermsOfUse() {
        String url = UrlUtils.getEulaUrl(this);
        Request request = FileRequest.get(this, BaseRequestCode.LICENSE_FILE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                //noinspection deprecation
                mHolder.content.setText(Html.fromHtml(content));
            }
        });
        // Volley caching is turned off, so the text is fetched over the network each time instead
        // of being served from cache.
        request.setShouldCache(false);
        return request;
    }

    private Request requestSettings() {
        final Preferences preferences = Preferences.getInstance(this);
        return DaltaraRequest.request(this, BaseRequestCode.LICENSE_SETTINGS, new Response.Listener<Settings>() {
            @Override
            public void onResponse(Settings settings) {
                ResourcesPOJO resources = settings.getStaticResources();
                preferences.set(R.string.key_settings_host, resources.getHost());
                preferences.set(R.string.key_settings_root_path, resources.getRootPath());
                preferences.set(R.string.key_settings_eula, resources.getEula());

                // The file request starts only after the settings values have been stored.
                doRequest(BaseRequestCode.LICENSE_FILE);
            }
        });
    }

    /**
     * Settings come first; the file is chosen only once settings report finished. Returns 0 when
     * both are finished.
     */
    private int startRequestCode() {

        int requestCode = 0;

        if (!isFinished(BaseRequestCode.LICENSE_SETTINGS)) {
            requestCode = BaseRequestCode.LICENSE_SETTINGS;
        } else if (!isFinished(BaseRequestCode.LICENSE_FILE)) {
            requestCode = BaseRequestCode.LICENSE_FILE;
        }

        return requestCode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                AnalyticsUtils.createEvent(R.string.category_misc, "terms_of_use", "x");
                break;
        }
    }

    @Override
    public String getPageName() {
        return "terms_of_use";
    }

    private static class ViewHolder {//NOSONAR
        TextView content;
        View close;
    }
}
