/*
 * Thanks the user by first name, states the reward value passed in arguments and asks for an email
 * to send it to. Claim validates the email, stores it as the winner email and moves the parent
 * WonPrizeDialogFragment to DetailsConfirmationFragment, which reads that stored email. The email
 * field and validate() are protected so CashOutPrizeFragment can reuse them with its own layout.
 */
package com.daltara.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltara.app.R;
import com.daltara.app.exceptions.InputValidationException;
import com.daltara.app.fragments.BaseFragment;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.Validate;

public class CompensationPrizeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CompensationPrizeFragment.class.getSimpleName();

    private Context mContext;
    /**
     * Set in onCreateView; validate() and the click handler read it, so neither may run before the
     * view exists.
     */
    protected EditText mEdtEmail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compensation_prize, container, false);

        mContext = getActivity().getApplicationContext();



        String firstName = Prefs.getStringProperty(mContext, R.string.key_first_name);

        TextView txtThankYou = (TextView) view.findViewById(R.id.txt_thank_you);
        txtThankYou.setText(getString(R.string.thank_you_username, firstName));

        //value
        final Integer value = (Integer) getArguments().get("value");


        TextView txtThankYouContent = (TextView) view.findViewById(R.id.txt_thank_you_content);
        txtThankYouContent.setText(getString(R.string.we_like_reward_you, value));



        mEdtEmail = (EditText) view.findViewById(R.id.edt_email);
        String email = Prefs.getStringProperty(mContext,R.string.key_winner_email);
        // Falls back to the account email only when no winner email has been saved yet.
        if (email.isEmpty()) {
            email = Prefs.getStringProperty(mContext, R.string.key_email);
        }

        mEdtEmail.setText(email);

        View btnClaim = view.findViewById(R.id.btn_claim);
        btnClaim.setOnClickListener(this);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent("compensation_prize_dialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_claim:
                // The claim event below is logged for this click whether or not validation passed.
                if (validate()) {

                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before swapping pages.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    String email = mEdtEmail.getText().toString();

                    // Saved before the page swap because DetailsConfirmationFragment reads it when
                    // it builds its view.
                    Prefs.setStringProperty(getActivity(), R.string.key_winner_email, email);

                    if (getParent() instanceof WonPrizeDialogFragment) {
                        ((WonPrizeDialogFragment) getParent()).replace(new DetailsConfirmationFragment(), true);
                    }
                }
                AnalyticsUtils.createEvent(R.string.category_misc,
                        "compensation_prize_dialog",
                        "claim");
                break;
        }
    }


    /**
     * Returns true only when Validate.email accepts the text. An InputValidationException shows
     * its message as a short toast. Any other exception is swallowed and also yields false, with
     * no message.
     */
    protected boolean validate() {
        boolean isValidated = false;

        try {
            Validate.email(mEdtEmail.getText().toString());
            isValidated = true;
        } catch (InputValidationException e) {
            Toast.makeText(getActivity(), e.getStringId(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            //ignore
        }

        return isValidated;
    }



}
