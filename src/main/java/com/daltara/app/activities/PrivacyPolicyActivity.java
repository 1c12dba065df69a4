/*
 * Shows the license text, fetched from the EULA URL, as HTML in a TextView. onResume asks the base
 * class's doRequest to run the LICENSE_FILE request until a response has arrived. getRequest
 * builds the Volley file request for that code, and its listener renders the text and sets
 * mIsDone, so later resumes do not fetch again.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daltara.app.R;
import com.daltara.app.utils.UrlUtils;
import com.daltara.app.utils.network.BaseRequestCode;

import il.co.taldatro.infrastructure.network.requests.FileRequest;

public class PrivacyPolicyActivity extends DaltaraActivity {
    private final ViewHolder mHolder = new ViewHolder();
    /**
     * Stays false until a response arrives, so a failed fetch is tried again on the next resume.
     */
    private boolean mIsDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_privacy_policy);

        mHolder.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mHolder.toolbar != null) {
            setSupportActionBar(mHolder.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mHolder.content = (TextView) findViewById(R.id.txt_content);


    }
    @Override
    protected void onResume() {
        super.onResume();
        if(!mIsDone) {
            // Starts the request through the base class's doRequest, which gets the request object
            // from getRequest below.
            doRequest(BaseRequestCode.LICENSE_FILE);
        }
    }

    @Override
    public String getPageName() {
        return "policy";
    }

    @Override
    public Request getRequest(int requestCode, String[] args, Object callbackData) {
        Request request;
        switch (requestCode) {
            case BaseRequestCode.LICENSE_FILE:
                String url = UrlUtils.getEulaUrl(this);
                request = FileRequest.get(this, BaseRequestCode.LICENSE_FILE, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Html.fromHtml turns the HTML markup in the response into styled text.
                        mHolder.content.setText(Html.fromHtml(response));
                        mIsDone = true;
                    }
                });
                // Turns off Volley's response cache, so each fetch goes to the network.
                request.setShouldCache(false);
                break;
            default:
                // Other request codes are built by the base class.
                request = super.getRequest(requestCode, args, callbackData);
                break;
        }
        return request;
    }

    private static class ViewHolder {

        Toolbar toolbar;
        TextView content;
    }
}
