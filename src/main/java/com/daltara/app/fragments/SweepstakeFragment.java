/*
 * Shows one sweepstake card whose data is taken by "position" from the parent DashboardFragment.
 * update() refreshes the counts on every call and rebuilds the title, image and countdown only
 * when the sweepstake id changes. onResume refreshes the data, the fraud icon and the timer, and
 * onPause cancels the timer. Clicks on the fraud icon open the fraud warning screen; any other
 * click passes the current sweepstake to the hosting activity when it implements
 * OnSweepstakeClickListener.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.interfaces.IUpdateable;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.UrlUtils;

import il.co.taldatro.infrastructure.network.VolleySingleton;

public class SweepstakeFragment extends BaseFragment implements View.OnClickListener, IUpdateable {

    /**
     * Final, so its fields are reassigned to the new views each time onCreateView runs.
     */
    private final ViewHolder mHolder = new ViewHolder();

    /**
     * Cast from getParentFragment, so this fragment must be a child of a DashboardFragment.
     */
    private DashboardFragment mDashboardFragment;
    /**
     * Id of the sweepstake last shown in full; null forces the next update() to fill every field.
     */
    private String mSweepstakeId;

    private int mFragmentPosition;

    private SweepstakePOJO mSweepstake;

    private CountDownTimer mCountDownTimer;


    public SweepstakeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View frame = inflater.inflate(R.layout.sweepstake_item_new, container, false);
        // Uses the "position" argument, which must be set by the creator; getSweepstakeByPosition
        // resolves it on each update.
        mDashboardFragment = (DashboardFragment) getParentFragment();
        mFragmentPosition = getArguments().getInt("position");

        mHolder.timer = (TextView) frame.findViewById(R.id.txt_timer);
        mHolder.title = (TextView) frame.findViewById(R.id.txt_title);
        mHolder.participants = (TextView) frame.findViewById(R.id.txt_participants);
        mHolder.cost = (TextView) frame.findViewById(R.id.txt_cost);
        mHolder.prize = (NetworkImageView) frame.findViewById(R.id.img_prize);
        mHolder.tickets = (TextView) frame.findViewById(R.id.txt_ticket);
        mHolder.enterActive = frame.findViewById(R.id.btn_enter_sweepstake_active);
        mHolder.enterDefault = frame.findViewById(R.id.btn_enter_sweepstake);
        // Reset so a recreated view is filled completely rather than only refreshed.
        mSweepstakeId = null;

        final View lytTimer = frame.findViewById(R.id.lyt_timer);

        final View lytSweepstake = frame.findViewById(R.id.lyt_sweepstake);
        lytSweepstake.setOnClickListener(this);
        // Moves the timer layout down by the card's top padding.
        lytTimer.setTranslationY(lytSweepstake.getPaddingTop());

        return frame;
    }

    /**
     * Adds or removes the fraud icon to match the stored preference. It inflates the stub only
     * when the flag is set and no icon is found, and removes an existing icon when the flag is
     * clear. Removal assumes the icon's parent is a RelativeLayout.
     */
    private void showFraudIcon(final View frame) {
        final boolean isFrauder = Preferences.getInstance(getActivity()).get(R.string.pref_is_frauder,
                false);

        final View fraudIcon = frame.findViewById(R.id.ibFraudIcon);

        if (isFrauder && fraudIcon == null) {
            final ViewStub stub = (ViewStub) frame.findViewById(R.id.stFraudIc);
            stub.inflate().setOnClickListener(this);
        } else if (!isFrauder && fraudIcon != null) {
            ((RelativeLayout) fraudIcon.getParent()).removeView(fraudIcon);
        }
    }

    /**
     * Cancels any running timer first, so at most one timer updates the text.
     */
    private void startCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (mSweepstake != null) {
            // endsOn is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException. A negative remainder starts no timer and leaves the text as
            // it was.
            long millis = Long.parseLong(mSweepstake.getEndsOn()) - MyApplication.getInstance()
                    .getNTPTime().currentTimeMillis();

            if (millis >= 0) {
                mCountDownTimer = new CountDownTimer(millis, 1000) {

                    @Override
                    public void onTick(final long remaining) {
                        // Example: 3725000 ms gives 3725 s, 62 min, 1 h, 2 min and 5 s, shown as
                        // "01:02:05". Hours are not wrapped, so 30 hours shows as "30:00:00".
                        final int totalSeconds = (int) (remaining / 1000);
                        final int totalMinutes = totalSeconds / 60;
                        final int hours = totalMinutes / 60;

                        final int minutes = totalMinutes % 60;
                        final int seconds = totalSeconds % 60;

                        mHolder.timer.setText(String.format("%02d:%02d:%02d", hours, minutes,
                                seconds));
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The card starts at 90% scale and 30% opacity.
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setAlpha(0.3f);
    }

    @Override
    public void onPause() {
        // Stops ticks while the card is not visible; onResume starts a fresh timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // update() may already start a timer for a new id; the startCountDownTimer call below
        // cancels it and starts one again.
        update();
        showFraudIcon(getView());
        startCountDownTimer();
    }

    @Override
    public void update() {
        // A null result leaves all views unchanged.
        mSweepstake = mDashboardFragment.getSweepstakeByPosition(mFragmentPosition);
        if (mSweepstake != null) {
            mHolder.cost.setText(getString(R.string.cost_number, mSweepstake.getCost()));
            mHolder.participants.setText(getString(R.string.participants_number, mSweepstake.getCounts()
                    .getParticipants()));
            mHolder.tickets.setText(Integer.toString(mSweepstake.getCounts().getMyEntries()));

            // With one or more own entries the active enter button is shown; otherwise the default
            // one is shown.
            if (mSweepstake.getCounts().getMyEntries() > 0) {
                mHolder.enterActive.setVisibility(View.VISIBLE);
                mHolder.enterDefault.setVisibility(View.GONE);
            } else {
                mHolder.enterActive.setVisibility(View.GONE);
                mHolder.enterDefault.setVisibility(View.VISIBLE);
            }

            // Check if sweepstake item is new
            if (mSweepstakeId == null || !mSweepstakeId.equals(mSweepstake.getSweepstakeId())) {
                // Title, timer text, prize image and countdown are rebuilt only for a different
                // sweepstake.
                mSweepstakeId = mSweepstake.getSweepstakeId();
                mHolder.title.setText(mSweepstake.getPrize().getTitle());
                mHolder.timer.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
                mHolder.cost.setText(getString(R.string.cost_number, mSweepstake.getCost()));
                mHolder.participants.setText(getString(R.string.participants_number, mSweepstake.getCounts()
                        .getParticipants()));

                // Download the prize logo
                String url = UrlUtils.getImageUrl(getActivity(), mSweepstake.getPrize().getImage());
                final ImageLoader imageLoader = VolleySingleton.getInstance(getActivity())
                        .getImageLoader();
                mHolder.prize.setDefaultImageResId(R.drawable.default_image);
                // Loads the prize image through the shared Volley loader, with the default image
                // shown until it loads.
                mHolder.prize.setImageUrl(url, imageLoader);

                // Start timer
                startCountDownTimer();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibFraudIcon:
                AnalyticsUtils.createEvent(R.string.category_misc, "dashboard", "fraud_icon_pressed");
                GeneralFragmentContainerActivity.startActivity(getActivity(),
                        GeneralFragmentContainerActivity.WarningType.FRAUD_LEVEL_WARNING);
                break;

            default:
                AnalyticsUtils.createEvent(R.string.category_misc, "dashboard", "sweepstake_pressed");
                FragmentActivity activity = getActivity();
                // Passes the current sweepstake, which may be null if update() found none.
                if (activity instanceof OnSweepstakeClickListener) {
                    OnSweepstakeClickListener listener = (OnSweepstakeClickListener) activity;
                    listener.onSweepstakeClick(mSweepstake);
                }
                break;
        }

    }

    /**
     * Views found in onCreateView and read by update() and the countdown ticks.
     */
    private static class ViewHolder {

        NetworkImageView prize;
        TextView title;
        TextView cost;
        TextView timer;
        View enterDefault;
        View enterActive;
        TextView tickets;
        TextView participants;
    }

}
