/*
 * Base for fragments that call the backend with Volley through their own request queue, created in
 * onCreate, cancelled in onStop and stopped in onDestroy. Loading and error frames come from a
 * NetworkActivity host, or else from the fragment's own view, where ViewStubs are appended if the
 * layout lacks them. Subclasses call super.requestData to show loading before queueing. They call
 * super.onResponse or super.onErrorResponse to hide it, and on error to reveal the error frame.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daltara.app.NetworkActivity;
import com.daltara.app.R;

/**
 * A fragment that could request data from network
 * Contains progressbar and error message, and easily call backend to display data
 */
public abstract class NetworkFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener {

    private ViewStub mLoading;
    private View mError;
    protected RequestQueue mRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is available here because attach precedes create.
        mRequestQueue = Volley.newRequestQueue(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof NetworkActivity) {
            NetworkActivity networkActivity = (NetworkActivity) activity;
            // A NetworkActivity host supplies shared frames, so nothing is added to this
            // fragment's view.
            mLoading =  networkActivity.getLoadingFrame();
            mError = networkActivity.getErrorFrame();
        } else {
            mLoading = (ViewStub) view.findViewById(R.id.lyt_loading);
            if (mLoading == null) {
                // When the layout has no loading frame, a ViewStub for frame_loading is appended;
                // the root view must be a ViewGroup for this cast.
                mLoading = new ViewStub(activity);
                mLoading.setId(R.id.lyt_loading);
                mLoading.setLayoutResource(R.layout.frame_loading);
                ((ViewGroup) view).addView(mLoading);
            }

            mError = view.findViewById(R.id.lyt_error);
            if (mError == null) {
                mError = new ViewStub(activity);
                mError.setId(R.id.lyt_error);
                ((ViewStub) mError).setLayoutResource(R.layout.frame_old_error);
                ((ViewGroup) view).addView(mError);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mLoading != null)
            mLoading.setVisibility(View.GONE);
        if (mError != null) {
            if (mError instanceof ViewStub)
                mError = ((ViewStub) mError).inflate();
            mError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //Cancel request when fragment is stopped
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of this fragment's own queue.
        mRequestQueue.stop();
    }

    /**
     * The base only shows the loading frame; subclasses override it, call super first, then queue
     * their request.
     */
    public void requestData() {
        if (mLoading != null) {
            // On a ViewStub, the first call to make it visible inflates its layout; bringToFront
            // then draws it above its siblings.
            mLoading.setVisibility(View.VISIBLE);
            mLoading.bringToFront();
        }
    }

    @Override
    public void onResponse(Object response) {
        if (mLoading != null)
            mLoading.setVisibility(View.GONE);
    }
}
