/*
 * Downloads an HTML page from the URL passed at creation and shows it as formatted text. The
 * preference id passed with it switches between FAQ mode and privacy-policy mode, which changes
 * logo visibility and the analytics screen name. The request starts in onViewCreated through
 * requestData, and onResponse fills the text view.
 */
package com.daltara.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daltara.app.fragments.NetworkFragment;
import com.daltara.app.utils.AnalyticsUtils;

public class StaticDataFragment extends NetworkFragment {

    public static final String TAG = StaticDataFragment.class.getSimpleName();
    private Activity mActCtx;

    private TextView mTextTV;
    private boolean mIsPrivacyPolicy = true;
    private String mUrl;

    /**
     * Only key_faq_text is treated specially in onCreateView. Any other preference id leaves the
     * privacy-policy default in place.
     */
    public static StaticDataFragment getInstance(int preferenceId, String url) {
        StaticDataFragment fragment = new StaticDataFragment();
        Bundle args = new Bundle();
        args.putInt("com.daltara.app.EXTRA_PREFERENCE_ID", preferenceId);
        args.putString("com.daltara.app.EXTRA_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActCtx = getActivity();
        View view = inflater.inflate(R.layout.fragment_static_data, container, false);
        mTextTV = (TextView) view.findViewById(R.id.tvStaticDataText);
        Bundle args = getArguments();
        mUrl = args.getString("com.daltara.app.EXTRA_URL");
        int preId = args.getInt("com.daltara.app.EXTRA_PREFERENCE_ID");
        // FAQ mode shows an extra logo view. It also makes onStart report "faq" instead of
        // "policy".
        if (preId == R.string.key_faq_text) {
            mIsPrivacyPolicy = false;
            View aboutNielsen = view.findViewById(R.id.ivAboutNielsenLogo);
            aboutNielsen.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        // The fragment itself is passed as both the success listener and the error listener. The
        // body arrives in onResponse, and mRequestQueue comes from NetworkFragment.
        StringRequest htmlRequest = new StringRequest(Request.Method.GET, mUrl, this, this);
        mRequestQueue.add(htmlRequest);

    }

    @Override
    public void onStart() {
        super.onStart();
        String screenName;
        if (mIsPrivacyPolicy)
            screenName = "policy";
        else
            screenName = "faq";
        AnalyticsUtils.createScreenEvent(screenName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) mActCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard left open by the previous screen, using this fragment's window
        // token.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        // The cast holds because only a StringRequest is queued here. Html.fromHtml turns the
        // downloaded markup into styled text.
        mTextTV.setText(Html.fromHtml((String) response));
    }
}
