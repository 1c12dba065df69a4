/*
 * Shows the winner's saved contact and shipping details for a final check and, on finish, submits
 * them as a prize claim. onCreateView reads each value from Prefs, which the details form wrote,
 * into fields that onClick later reuses to build the claim JSON, so the view must exist before a
 * click can send anything. Back asks the enclosing WonPrizeDialogFragment to go back. Finish sends
 * the claim through the host NetworkActivity, may show a one-time rate-us dialog, and then
 * dismisses the enclosing dialog.
 */
package com.daltara.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.dialogs.WonPrizeDialogFragment;
import com.daltara.app.ui.dialog.RateUsDialog;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.network.BaseRequestCode;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WinnerConfirmationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = WinnerConfirmationFragment.class.getSimpleName();

    Context mCtx;
    private String mScreenName;

    private String mFullName;
    private String mEmail;
    private String mAddress1;
    private String mAddress2;
    private String mCity;
    private String mState;
    private String mCountry;
    private String mZip;
    private String mSweepstakeId;

    public static BaseFragment newInstance(String sweepstakeId) {
        WinnerConfirmationFragment fragment = new WinnerConfirmationFragment();

        Bundle args = new Bundle();
        // WinnerDetailsFragment uses this same argument key and passes its own sweepstake id
        // through here when it opens this screen.
        args.putString("com.daltara.app.EXTRA_SWEEPSTAKE_ID", sweepstakeId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_winner_confirmation, container, false);

        mCtx = getActivity();
        mScreenName = "won_sweepstake_confirmation";
        // Kept for onClick, where it becomes the only path parameter of the claim request.
        mSweepstakeId = getArguments().getString("com.daltara.app.EXTRA_SWEEPSTAKE_ID");

        TextView emailTV = (TextView) view.findViewById(R.id.txt_email);
        mEmail = Prefs.getStringProperty(mCtx, R.string.key_winner_email);
        emailTV.setText(mEmail);

        setAddress(view);

        TextView btnBack = (TextView) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        TextView btnFinish = (TextView) view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The soft keyboard may still be open from the details form; getView() is non-null here
        // because onCreateView has already returned the root view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    private void setAddress(View view) {
        TextView addressTV = (TextView) view.findViewById(R.id.txt_details);
        mFullName = Prefs.getStringProperty(mCtx, R.string.key_winner_full_name);
        mAddress1 = Prefs.getStringProperty(mCtx, R.string.key_winner_address);
        mAddress2 = Prefs.getStringProperty(mCtx, R.string.key_winner_house_type);
        mCity = Prefs.getStringProperty(mCtx, R.string.key_winner_city);
        mState = Prefs.getStringProperty(mCtx, R.string.key_winner_state_value);
        mCountry = Prefs.getStringProperty(mCtx, R.string.key_winner_country);
        mZip = Prefs.getStringProperty(mCtx, R.string.key_winner_zip);
        String phone = Prefs.getStringProperty(mCtx, R.string.key_winner_phone);
        String notes = Prefs.getStringProperty(mCtx, R.string.key_winner_notes);

        // The second address line is appended after a comma only when it is non-empty: "12 Main
        // St" with "Apt 4" shows "12 Main St,Apt 4", and with an empty apartment just "12 Main
        // St". The argument order must match the placeholders of R.string.confirmation_address.
        addressTV.setText(getString(R.string.confirmation_address, mFullName,
            mAddress1 + (mAddress2.isEmpty() ? "" : ("," + mAddress2)),
            mCity, mState, mZip,
            phone, notes,
            mCountry));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                AnalyticsUtils.createEvent(R.string.category_sweepstakes, mScreenName, "back");

                if (getParent() instanceof WonPrizeDialogFragment) {
                    ((WonPrizeDialogFragment) getParent()).back();
                }
                break;
            case R.id.btn_finish:
                // Disabling the tapped button keeps a repeated tap from issuing a second claim
                // request.
                view.setEnabled(false);

                AnalyticsUtils.createEvent(R.string.category_sweepstakes, mScreenName, "finish");

                //
                // send request to server with all details
                //
                String phone = Prefs.getStringProperty(mCtx, R.string.key_winner_phone);
                String notes = Prefs.getStringProperty(mCtx, R.string.key_winner_notes);

                // setAddress does not keep phone and notes in fields, so they are read again from
                // Prefs just above. The apartment line travels under the key "apt".
                try {
                    JSONObject details = new JSONObject();
                    details.put("name", mFullName);
                    details.put("email", mEmail);
                    details.put("street", mAddress1);
                    details.put("apt", mAddress2);
                    details.put("city", mCity);
                    details.put("state", mState);
                    details.put("country", mCountry);
                    details.put("zip", mZip);
                    details.put("tel", phone);
                    details.put("notes", notes);

                    // The request and the rate-us dialog happen only when the host activity is a
                    // NetworkActivity; otherwise nothing is sent, but the dialog below is still
                    // dismissed.
                    if (getActivity() instanceof NetworkActivity) {

                        ((NetworkActivity) getActivity()).doRequest(BaseRequestCode.CLAIM_PRIZE,
                                new String[]{ mSweepstakeId }, details);

                        showRateUsDialog();


                    }
                } catch (JSONException e) {
                    // unlikely to happen - ignore
                }

                // Reached whether or not the request was issued or the JSON building failed.
                if (getParent() instanceof WonPrizeDialogFragment) {
                    ((WonPrizeDialogFragment) getParent()).dismiss();
                }

                break;
            default:
                break;
        }
    }

    /**
     * If the user hasn't rated the app yet we show him a dialog to rate the app
     */
    private void showRateUsDialog() {
        Preferences prefs = Preferences.getInstance(mCtx);

        // The flag defaults to false, so a user with no stored value sees the dialog.
        boolean isRated = prefs.get(R.string.pref_rate_us, false);

        if (!isRated) {
            RateUsDialog fragment = new RateUsDialog();
            // Shown on the activity's fragment manager rather than on the parent dialog, which is
            // dismissed right after this returns.
            fragment.show(getActivity().getSupportFragmentManager(), RateUsDialog.TAG);
            // Set right after showing, so the dialog appears at most once across claims, whether
            // or not the user goes on to rate.
            prefs.set(R.string.pref_rate_us, true);
        }
    }
}
