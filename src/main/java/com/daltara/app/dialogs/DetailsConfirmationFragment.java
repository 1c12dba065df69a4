/*
 * Final step of the compensation flow, showing the stored winner email for confirmation. Finish
 * resets the stored compensation value to 0, sends a CLAIM_COMPENSATION_PRIZE request with the
 * email when the host is a DaltaraActivity, and closes the parent dialog. Back asks a
 * WonPrizeDialogFragment parent to return to the email form. It shares its layout with the
 * cash-out confirmation but logs under its own screen name and uses a different request code.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.activities.DaltaraActivity;
import com.daltara.app.fragments.BaseFragment;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.network.BaseRequestCode;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsConfirmationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = DetailsConfirmationFragment.class.getSimpleName();
    /**
     * Kept from onAttach so onCreateView and onFinishClick can use preferences through it.
     */
    private Activity mActivity;
    private String mEmail;


    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_comfermation, container, false);

        TextView txtEmail = (TextView) view.findViewById(R.id.txt_email);

        // Read once; later edits to the preference do not change what Finish sends.
        mEmail = Prefs.getStringProperty(mActivity, R.string.key_winner_email);
        txtEmail.setText(mEmail);



        View btnFinish = view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);


        View btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent("compensation_details_confirmation_dialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                onFinishClick();
                AnalyticsUtils.createEvent(R.string.category_misc,
                        "compensation_details_confirmation_dialog",
                        "finish");
                break;
            case R.id.btn_back:
                // Outside a WonPrizeDialogFragment parent, Back only logs.
                if (getParent() instanceof WonPrizeDialogFragment) {
                    ((WonPrizeDialogFragment) getParent()).back();
                }
                AnalyticsUtils.createEvent(R.string.category_misc,
                        "compensation_details_confirmation_dialog",
                        "back");
                break;
        }
    }

    /**
     * Unlike the cash-out confirmation, this always closes the parent dialog, even when the host
     * is not a DaltaraActivity or the JSON cannot be built.
     */
    public void onFinishClick() {
        try {
            // Zeroed before the JSON step, so the stored value is cleared even if building the
            // body fails and no request is sent.
            Prefs.setIntProperty(mActivity, R.string.pref_compensation_prize_value, 0);


            JSONObject object = new JSONObject();
            object.put("email", mEmail);
            // The JSON is built before this check, so a host of another type still gets the
            // preference reset and the dialog close, just no request.
            if (getActivity() instanceof DaltaraActivity) {
                ((DaltaraActivity) getActivity()).doRequest(
                        BaseRequestCode.CLAIM_COMPENSATION_PRIZE, null, object);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        finish();
    }

    private void finish(){
        // Closes the whole parent dialog, not just this page.
        if (getParent() instanceof BaseDialogFragment) {
            ((BaseDialogFragment) getParent()).dismiss();
        }
    }
}
