/*
 * Third onboarding step: nests a GetEntriesFragment under fmt_get_entries, hands it this step's
 * arguments, and waits for onGotEntries. That callback tags the event on the host activity, logs
 * analytics, and reports step 2 to the parent with the sweepstake as JSON under "sweepstake".
 */
package com.daltara.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.listeners.OnFinishStepListener;
import com.daltara.app.listeners.OnGotEntriesListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;

public class TutorialThirdStepFragment extends BaseFragment implements OnGotEntriesListener {

    public static final String NAME = TutorialThirdStepFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Typeface ClaireHandBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ClaireHandBold.otf");

        View contentView = inflater.inflate(R.layout.fragment_tutorial_third_step, container, false);

        // Add the get entries fragment through the child fragment manager.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        GetEntriesFragment fragment = new GetEntriesFragment();
        // The child receives this step's own arguments bundle.
        fragment.setArguments(getArguments());
        // Only when the container holds none yet: a restored child, or one kept while this view
        // was rebuilt, stays.
        if (getChildFragmentManager().findFragmentById(R.id.fmt_get_entries) == null)
            transaction.add(R.id.fmt_get_entries, fragment);
        // Commit runs even when nothing was added. Because commits are asynchronous, the child
        // appears only after this method returns.
        transaction.commit();

        TextView txtFirstOnUs = (TextView) contentView.findViewById(R.id.txt_first_on_us);
        txtFirstOnUs.setTypeface(ClaireHandBold, Typeface.NORMAL);

        AnalyticsUtils.createScreenEvent("on_boarding_third_step");

        return contentView;
    }

    /**
     * The host activity must implement ITaggable, or the first cast throws.
     */
    @Override
    public void onGotEntries(SweepstakePOJO sweepstake) {
        ((ITaggable) getActivity()).tagEvent("entered first sweepstakes");
        AnalyticsUtils.createEvent(R.string.category_on_boarding, "on_boarding_third_step", "get_entries");
        // Without an OnFinishStepListener parent, only the tag and the analytics event are
        // recorded.
        if (getParent() instanceof OnFinishStepListener) {
            Bundle bundle = new Bundle();
            bundle.putString("sweepstake", new Gson().toJson(sweepstake));
            ((OnFinishStepListener) getParent()).onFinishStep(2, bundle);
        }
    }
}
