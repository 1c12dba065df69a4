/*
 * Shows the user's sweepstakes history as a list that loads more pages during scrolling. onResume
 * requests page 0 only while no reply has arrived. Each reply appends its sweepstakes to the
 * adapter, advances mPage and records whether more pages exist. onScroll asks for the next page
 * when the last row becomes visible and more pages remain.
 */
package com.daltara.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daltara.app.R;
import com.daltara.app.SweepstakeHistoryAdapter;
import com.daltara.app.model.json.SweepstakeHistoryPOJO;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.utils.network.requests.DaltaraRequest;

import java.util.ArrayList;

public class HistoryActivity extends DaltaraActivity implements AbsListView.OnScrollListener {

	private final ViewHolder mHolder = new ViewHolder();
	/**
	 * This is the next page number to request; it starts at 0 and counts the replies received.
	 */
	private int mPage;
	/**
	 * Cleared before each scroll-triggered request and set again by the reply, so repeated scroll
	 * callbacks cannot send duplicate page requests.
	 */
	private boolean mHasMore;
	
	private static class ViewHolder {
		public ListView list;
		SweepstakeHistoryAdapter adapter;
		Toolbar toolbar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acivity_history);
		
		mHolder.toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mHolder.toolbar != null) {
			setSupportActionBar(mHolder.toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		mHolder.adapter = new SweepstakeHistoryAdapter(this, new ArrayList<>());
		mHolder.list = (ListView) findViewById(R.id.lst_history);
		mHolder.list.setAdapter(mHolder.adapter);
		mHolder.list.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// After the first reply, later resumes keep the list as it is and send nothing.
		if (mPage == 0) {
			doRequest(BaseRequestCode.SWEEPSTAKES_HISTORY, new String[] {Integer.toString(mPage)}, null);
		}
	}
	
	@Override
	public String getPageName() {
		return "my_sweepstakes_history";
	}

	@Override
	public Request getRequest(final int requestCode, final String[] params, final Object data) {
		// The parent's request is the fallback, and the SWEEPSTAKES_HISTORY case replaces it.
		Request request = super.getRequest(requestCode, params, data);
		
		switch (requestCode) {
			case BaseRequestCode.SWEEPSTAKES_HISTORY: {
				request = DaltaraRequest.request(this, requestCode, params, new Response.Listener<SweepstakeHistoryPOJO>() {

					@Override
					public void onResponse(final SweepstakeHistoryPOJO history) {
						mHolder.adapter.addToSweepstakeList(history.getSweepstakes());
						mPage++;
						mHasMore = history.isHasMore();
					}
				});
			}
		}
		
		return request;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// The last row is on screen; for example, when rows 15 to 19 of 20 are visible, 15 + 5 ==
		// 20. An empty list never triggers a load.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
			if (mHasMore) {
				mHasMore = false;
				doRequest(BaseRequestCode.SWEEPSTAKES_HISTORY, new String[] {Integer.toString(mPage)}, null);
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
