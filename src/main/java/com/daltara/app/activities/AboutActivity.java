/*
 * Shows an HTML page fetched over the network as styled text in a text view under a toolbar with
 * an up button. onResume asks for the ABOUT_FILE request through doRequest. getRequest builds it
 * as an uncached file fetch of the FAQ URL, and its listener renders the reply and sets mIsDone.
 * Other request codes fall through to the parent's getRequest.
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

public class AboutActivity extends DaltaraActivity {

	private final ViewHolder mHolder = new ViewHolder();
	/**
	 * This is set only when a reply arrives, so each onResume before then, including after a
	 * failed fetch, sends the request again.
	 */
	private boolean mIsDone = false;
	
	private static class ViewHolder {
		TextView content;
		Toolbar toolbar;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acivity_about);
		
		mHolder.toolbar = (Toolbar) findViewById(R.id.toolbar);
		// If the layout has no toolbar view, no action bar is set up.
		if (mHolder.toolbar != null) {
			setSupportActionBar(mHolder.toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mHolder.content = (TextView) findViewById(R.id.txt_content);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		if (!mIsDone) {
			doRequest(BaseRequestCode.ABOUT_FILE);
		}
	}
	
	@Override
	public String getPageName() {
		return "faq";
	}

	@Override
	public Request getRequest(final int requestCode, final String[] params, final Object data) {
		Request request = null;
		
		switch (requestCode) {
			case BaseRequestCode.ABOUT_FILE: {
				final String url = UrlUtils.getFAQUrl(this);
				request = FileRequest.get(this, requestCode, url, new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						// Html.fromHtml turns the markup into styled text before it is shown.
						mHolder.content.setText(Html.fromHtml(response));
						mIsDone = true;
					}
				});
				
				// With caching off, each fetch goes to the network rather than reusing a stored
				// reply.
				request.setShouldCache(false);
				
				break;
			}
			
			default: {
				request = super.getRequest(requestCode, params, data);
				break;
			}
		}
		
		return request;
	}
}
