/*
 * Last onboarding step: styles its four texts with the bold and light handwritten fonts. On
 * "finish" it reports step 3, with no data, to the parent, then logs an analytics event and tags
 * the finished tour through the host activity.
 */
package com.daltara.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.listeners.OnFinishStepListener;
import com.daltara.app.utils.AnalyticsUtils;

public class TutorialForthStepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Typeface ClaireHandLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandLight.otf");
        Typeface ClaireHandBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandBold.otf");

        View contentView = inflater.inflate(R.layout.fragment_tutorial_forth_step, container, false);

        TextView txtCongratulations = (TextView) contentView.findViewById(R.id.txt_congratulations);
        // Both headings use the bold face; the two explanatory texts below use the light one.
        txtCongratulations.setTypeface(ClaireHandBold, Typeface.NORMAL);

        TextView txtGoodLuck = (TextView) contentView.findViewById(R.id.txt_good_luck);
        txtGoodLuck.setTypeface(ClaireHandBold, Typeface.NORMAL);

        TextView txtJoinedFirstSweepstakes = (TextView) contentView.findViewById(R.id.txt_joined_first_sweepstakes);
        txtJoinedFirstSweepstakes.setTypeface(ClaireHandLight, Typeface.NORMAL);

        TextView txtNotifyYou = (TextView) contentView.findViewById(R.id.txt_notify_you);
        txtNotifyYou.setTypeface(ClaireHandLight, Typeface.NORMAL);

        View txtFinish = contentView.findViewById(R.id.txt_finish);
        txtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 3 is reported before analytics and tagging run.
                Object parent = getParent();
                if (parent instanceof OnFinishStepListener) {
                    ((OnFinishStepListener) parent).onFinishStep(3, null);
                }
                // The host activity must implement ITaggable, or the cast after this line throws
                // ClassCastException.
                AnalyticsUtils.createEvent(R.string.category_on_boarding, "on_boarding_forth_step", "finish");
                ((ITaggable) getActivity()).tagEvent("finished tour");
            }
        });

        return contentView;
    }
}
