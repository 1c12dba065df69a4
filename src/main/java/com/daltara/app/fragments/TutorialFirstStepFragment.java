/*
 * First onboarding step: styles one text with a handwritten asset font and logs a screen-view
 * event. The "got it" tap logs an event and reports step 0, with no data, to the parent.
 */
package com.daltara.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.listeners.OnFinishStepListener;
import com.daltara.app.utils.AnalyticsUtils;

public class TutorialFirstStepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The font is loaded on every view creation, and createFromAsset throws if the file is
        // absent from fonts/.
        Typeface ClaireHandLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandLight.otf");

        View contentView = inflater.inflate(R.layout.fragment_tutorial_first_step, container, false);

        TextView txtEarnMoreCoins = (TextView) contentView.findViewById(R.id.txt_earn_more_coins);
        txtEarnMoreCoins.setTypeface(ClaireHandLight, Typeface.NORMAL);

        View btnGotIt = contentView.findViewById(R.id.btn_got_it);
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent(R.string.category_on_boarding, "on_boarding_first_step", "got_it");
                Object parent = getParent();
                // A parent without OnFinishStepListener leaves the tap with only the analytics
                // event.
                if (parent instanceof OnFinishStepListener) {
                    ((OnFinishStepListener) parent).onFinishStep(0, null);
                }
            }
        });

        AnalyticsUtils.createScreenEvent("on_boarding_first_step");

        return contentView;
    }
}
