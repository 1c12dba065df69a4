/*
 * Shows one sweepstake as a pager page and counts down to its end. Its data is a SweepstakePOJO
 * rebuilt from the JSON kept in its arguments under "sweepstake", and that bundle is the shared
 * state: onSweepstakeUpdate rewrites it so that a rebuilt view shows the newest copy. The timer
 * exists only between onResume and onPause and is rebuilt on each resume. A tap on the data block,
 * and the timer's end, are passed up to the parent fragment when it implements the matching
 * listener.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.listeners.OnSweepstakeUpdate;
import com.daltara.app.listeners.OnTimerEndListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.UrlUtils;

public class SweepstakeItemFragment extends Fragment implements OnSweepstakeUpdate {

    /**
     * Sweepstake model.
     */
    private SweepstakePOJO mSweepstake;

    /**
     * Timer to count miliseconds to the end of sweepstake.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * TextView for countdown text.
     */
    private TextView mTxtTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must already hold "sweepstake" here, or the lookup fails. Both the parent
        // adapter and onSweepstakeUpdate keep that value current.
        mSweepstake = new Gson().fromJson(getArguments().getString("sweepstake"), SweepstakePOJO.class);
        Log.i(SweepstakeItemFragment.class.getSimpleName(), "Sweepstake " + mSweepstake.getPrize().getTitle() + " view created");
        View view = inflater.inflate(R.layout.sweepstake_item, container, false);
        view.setPadding(0,0,0,0);
        TextView txtTitle = (TextView) view.findViewById(R.id.tvfSweepstakeItemTitle);
        txtTitle.setText(mSweepstake.getPrize().getTitle());
        TextView txtCost = (TextView) view.findViewById(R.id.tvfSweepstakeItemCost);
        txtCost.setText(getString(R.string.sweepstake_cost, mSweepstake.getCost()));
        String url = UrlUtils.getImageUrl(getActivity(), mSweepstake.getPrize().getImage());
        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        NetworkImageView imgPrize = (NetworkImageView) view.findViewById(R.id.nivfSweepstakeItmeImage);
        imgPrize.setDefaultImageResId(R.drawable.default_image);
        imgPrize.setImageUrl(url, imageLoader);
        // Counts go through updateViews, the same path used when new data arrives, so first
        // display and later refreshes render the same way.
        updateViews(view);

        mTxtTimer = (TextView) view.findViewById(R.id.tvfSweepstakeItemTimeLeft);

        // Only the data block takes taps. The parent decides whether a tap counts, and a parent
        // without the listener makes it do nothing.
        view.findViewById(R.id.rlSweepstakeItemData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getParentFragment();
                if(fragment instanceof OnSweepstakeClickListener){
                    ((OnSweepstakeClickListener)fragment).onSweepstakeClick(mSweepstake);
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Cancelling stops ticks and onFinish while paused; onResume always builds a new timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remainder is end time minus the NTP clock, so time spent paused is accounted for.
        // endsOn must parse as a long millisecond value. A remainder at or below zero finishes the
        // timer at once, which calls onFinish.
        final long millisLeft = Long.parseLong(mSweepstake.getEndsOn()) - MyApplication.getInstance().getNTPTime().currentTimeMillis();
        mCountDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Example: 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
                // "01:02:05". Hours are not wrapped, so 90,000 s shows "25:00:00".
                int secondsLeft = (int)(millisUntilFinished/1000);
                int hours = (secondsLeft/60)/60, min = (secondsLeft/60)%60, sec = secondsLeft%60;

                mTxtTimer.setText(String.format("%02d:%02d:%02d", hours, min, sec));
            }

            @Override
            public void onFinish() {
                // In SweepstakesFragment this listener reloads the dashboard.
                Fragment fragment = getParentFragment();
                if(fragment instanceof OnTimerEndListener){
                    ((OnTimerEndListener)fragment).onTimerEnd();
                }
            }
        }.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setAlpha(0.3f);
    }

    @Override
    public void onSweepstakeUpdate(SweepstakePOJO sweepstake) {
        // Both the field and the arguments are replaced, so the next onResume and onCreateView use
        // the new data. Views are refreshed now only while visible; otherwise the next view
        // creation picks the change up.
        mSweepstake = sweepstake;
        getArguments().putString("sweepstake", new Gson().toJson(sweepstake));
        if(isVisible()){
            updateViews(getView());
        }
    }

    /**
     * Update view with updated values of sweepstake.
     * @param view view to be updated
     */
    private void updateViews(View view){
        TextView txtParticipantsCount = (TextView) view.findViewById(R.id.tvfSweepstakeItemParticipants);
        txtParticipantsCount.setText(getString(R.string.participants_num, mSweepstake.getCounts().getParticipants()));
        TextView txtMyEntries = (TextView) view.findViewById(R.id.tvfSweepstakeItemTicketNum);
        int myEntries = mSweepstake.getCounts().getMyEntries();
        LinearLayout myEntriesLayout = (LinearLayout) view.findViewById(R.id.llfSweepstakeMyEntries);
        LinearLayout myEntriesFakeLayout = (LinearLayout) view.findViewById(R.id.llfSweepstakeMyEntriesFake);
        // A count above zero shows the real entries block with the number. Zero or a negative
        // count shows the placeholder block, so exactly one of the two is visible.
        if (myEntries > 0) {
            myEntriesLayout.setVisibility(View.VISIBLE);
            myEntriesFakeLayout.setVisibility(View.GONE);
            txtMyEntries.setText("" + myEntries);
        } else {
            myEntriesLayout.setVisibility(View.GONE);
            myEntriesFakeLayout.setVisibility(View.VISIBLE);
        }
    }
}
