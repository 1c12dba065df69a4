/*
 * Shows a rate-us prompt whose view is inflated in onCreateView. A screen event is logged each
 * time the fragment starts. Both buttons log a click event under the same page name and then
 * dismiss. The rate button first opens the app market through AppUtils.
 */
package com.daltara.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AppUtils;

public class RateUsDialog extends BaseDialogFragment implements
        View.OnClickListener {
    public static final String TAG = RateUsDialog.class.getSimpleName();

    public static final String PAGE_NAME = "rate_us_dialog";

    private final ViewHolder mViewHolder = new ViewHolder();

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is kept so that onClick can pass it to AppUtils.launchMarket.
        mContext = getActivity();
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_rate_as, container, false);
        mViewHolder.rateBtn = (TextView) v.findViewById(R.id.tvRateUsRate);
        mViewHolder.rateBtn.setOnClickListener(this);
        mViewHolder.closeBtn = (ImageView) v.findViewById(R.id.btn_close);
        mViewHolder.closeBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, not once, so the screen event is logged again whenever the
        // dialog becomes visible again.
        AnalyticsUtils.createScreenEvent(PAGE_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_close:
            AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME,
                    "close");
            dismiss();
            break;

        case R.id.tvRateUsRate:
            AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME,
                    "rate");
            // The market is launched before dismiss, while mContext still refers to the activity
            // the dialog came from.
            AppUtils.launchMarket(mContext);
            dismiss();
            break;
        }
    }

    private static class ViewHolder {
        ImageView closeBtn;
        TextView rateBtn;
    }
}
