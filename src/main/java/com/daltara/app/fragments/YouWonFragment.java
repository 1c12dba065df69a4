/*
 * Shows the prize of a won sweepstake, with its title, a scrollable description and a
 * network-loaded image, and hands the user to the details form when they claim it. The
 * SweepstakePOJO comes from the arguments under "mSweepstake". The claim button passes its
 * sweepstake id to WinnerDetailsFragment inside the enclosing WonPrizeDialogFragment. Analytics
 * fire on each start, and the win sound plays on each resume.
 */
package com.daltara.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.daltara.app.R;
import com.daltara.app.dialogs.WonPrizeDialogFragment;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Sounds;
import com.daltara.app.utils.UrlUtils;

import il.co.taldatro.infrastructure.network.VolleySingleton;

/**
 * A {@link BaseFragment} representing a 'You Won' for a sweepstake
 *
 */
public class YouWonFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = YouWonFragment.class.getSimpleName();

    /**
     * Information about the sweepstake
     */
    private SweepstakePOJO mSweepstake;

    /**
     * Current screen analytics name
     */
    private String mScreenName;

    /**
     * Plays the 'you won' sounds
     */
    private Sounds mSounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_you_won, container, false);

        // The Sounds and Volley instances receive the application context, not the activity.
        Context context = getActivity().getApplicationContext();

        mScreenName = "won_sweepstake_1";
        mSounds = Sounds.getInstance(context);
        // The arguments must hold a SweepstakePOJO under this key; a missing one leaves
        // mSweepstake null, and the getPrize() calls below then throw.
        mSweepstake = (SweepstakePOJO) getArguments().getSerializable("mSweepstake");

        View btnClaim = view.findViewById(R.id.btn_claim);
        btnClaim.setOnClickListener(this);

        TextView txtPrize = (TextView) view.findViewById(R.id.txt_prize);
        txtPrize.setText(mSweepstake.getPrize().getTitle());

        TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);
        // ScrollingMovementMethod lets a description longer than the view scroll inside it.
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        txtDescription.setText(mSweepstake.getPrize().getDesc());

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.img_prize);
        String url = UrlUtils.getImageUrl(context, mSweepstake.getPrize().getImage());
        // The URL is built from the prize's image value and loaded through the shared Volley
        // ImageLoader.
        image.setImageUrl(url, VolleySingleton.getInstance(context).getImageLoader());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that the arguments use.
        outState.putSerializable("mSweepstake", mSweepstake);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The host activity must implement ITaggable, or the cast below throws ClassCastException.
        super.onStart();

        ((ITaggable) getActivity()).tagEvent("won sweepstakes");
        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen plays the sound again.
        super.onResume();

        // Play the "You Won" sound
        mSounds.play(R.raw.win_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_claim:
                AnalyticsUtils.createEvent(R.string.category_sweepstakes, mScreenName,
                        "get_your_prize");

                // Outside a WonPrizeDialogFragment the claim tap only logs the analytics event.
                if (getParent() instanceof WonPrizeDialogFragment) {
                    ((WonPrizeDialogFragment) getParent()).replace(
                            WinnerDetailsFragment.newInstance(mSweepstake.getSweepstakeId()), true);
                }
                break;
        }
    }
}
