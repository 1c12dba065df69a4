/*
 * Second onboarding step: asks the user to pick a prize and lets two arrow images page through the
 * ViewPager with id pv_sweepstakes, which is looked up in the host activity. A sweepstake click
 * becomes step 1, and the chosen sweepstake is sent as JSON under "sweepstake" to the activity.
 */
package com.daltara.app.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.listeners.OnFinishStepListener;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;

public class TutorialSecondStepFragment extends BaseFragment implements View.OnClickListener,
        OnSweepstakeClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Typeface ClaireHandBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandBold.otf");

        View contentView = inflater.inflate(R.layout.fragment_tutorial_second_step, container, false);

        View imgArrowRight = contentView.findViewById(R.id.img_arrow_right);
        imgArrowRight.setOnClickListener(this);

        View imgArrowLeft = contentView.findViewById(R.id.img_arrow_left);
        imgArrowLeft.setOnClickListener(this);

        TextView txtClickOneOfThePrizes = (TextView) contentView.findViewById(R.id.txt_click_one_of_the_prizes);
        txtClickOneOfThePrizes.setTypeface(ClaireHandBold, Typeface.NORMAL);

        AnalyticsUtils.createScreenEvent("on_boarding_second_step");

        return contentView;
    }

    @Override
    public void onSweepstakeClick(SweepstakePOJO sweepstake) {
        AnalyticsUtils.createEvent(R.string.category_on_boarding, "on_boarding_second_step", "sweepstake");
        // This reports to getActivity, unlike the arrows, which use getParent. Nothing happens
        // when the activity lacks OnFinishStepListener.
        FragmentActivity activity = getActivity();
        if (activity instanceof OnFinishStepListener) {
            Bundle bundle = new Bundle();
            bundle.putString("sweepstake", new Gson().toJson(sweepstake));
            ((OnFinishStepListener) activity).onFinishStep(1, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        // Right moves one page forward and left one page back. Any other view keeps direction 0
        // and simply reselects the current page.
        int direction = 0;
        switch (v.getId()) {
            case R.id.img_arrow_right:
                direction = 1;
                break;
            case R.id.img_arrow_left:
                direction = -1;
                break;
        }
        Object parent = getParent();
        // This works only when the parent is an Activity that contains the pager. ViewPager clamps
        // the target, so an arrow pressed at either end stays on the first or last page.
        if (parent instanceof Activity) {
            ViewPager pvSweepstake = (ViewPager) ((Activity) parent).findViewById(R.id.pv_sweepstakes);
            if (pvSweepstake != null) {
                pvSweepstake.setCurrentItem(pvSweepstake.getCurrentItem() + direction, true);
            }
        }
    }
}
