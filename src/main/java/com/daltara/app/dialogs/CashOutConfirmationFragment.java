/*
 * Shows the winner email saved by the cash-out prize step and lets the user confirm it or go back.
 * Finish builds a JSON body holding that email, sends it through the host NetworkActivity as a
 * CLAIM_CASH_OUT_PRIZE request, then dismisses the parent dialog. Back asks a
 * WonPrizeDialogFragment parent to return to the previous step. The email is read once in
 * onCreateView and kept in mEmail, so the request sends what was shown, not any later change to
 * the preference.
 */
package com.daltara.app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.fragments.BaseFragment;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.network.BaseRequestCode;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutConfirmationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CashOutConfirmationFragment.class.getSimpleName();
    private Activity mActivity;
    private String mEmail;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so onCreateView can read preferences through the activity.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_comfermation, container, false);

        TextView txtEmail = (TextView) view.findViewById(R.id.txt_email);

        // CashOutPrizeFragment writes this key just before it replaces itself with this fragment.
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

        AnalyticsUtils.createScreenEvent("cash_out_confirmation_dialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                onFinishClick();
                AnalyticsUtils.createEvent(R.string.category_misc,
                        "cash_out_confirmation_dialog",
                        "finish");
                break;
            case R.id.btn_back:
                // Only a WonPrizeDialogFragment parent can step back; under any other parent Back
                // only logs the event.
                if (getParent() instanceof WonPrizeDialogFragment) {
                    ((WonPrizeDialogFragment) getParent()).back();
                }
                AnalyticsUtils.createEvent(R.string.category_misc,
                        "cash_out_confirmation_dialog",
                        "back");
                break;
        }
    }

    public void onFinishClick() {
        // api request 400 with the winner email
        try {
            // When the host is not a NetworkActivity, nothing is sent and the parent dialog stays
            // open, since finish() runs only inside this branch.
            if(getActivity() instanceof NetworkActivity){
                JSONObject object = new JSONObject();
                object.put("email", mEmail);
                ((NetworkActivity) getActivity()).doRequest(BaseRequestCode.CLAIM_CASH_OUT_PRIZE, null, object);
                // Runs after the request call, so a JSONException from put skips both the request
                // and the dismissal.
                finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void finish(){
        // Dismisses the whole parent dialog rather than just this page.
        if (getParent() instanceof BaseDialogFragment) {
            ((BaseDialogFragment) getParent()).dismiss();
        }
    }
}
