/*
 * First step of the cash-out flow. It shows the prize image and title passed in arguments and
 * pre-fills an email field. On Convert it validates and saves that email, then moves the parent
 * WonPrizeDialogFragment on to CashOutConfirmationFragment. It reuses the inherited mEdtEmail
 * field and validate() check but inflates its own layout and does not call the parent's
 * onCreateView, so the parent's thank-you text and value argument play no part here.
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

import com.android.volley.toolbox.NetworkImageView;
import com.daltara.app.R;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.UrlUtils;

import il.co.taldatro.infrastructure.network.VolleySingleton;

public class CashOutPrizeFragment extends CompensationPrizeFragment implements View.OnClickListener {

    public static final String TAG = CashOutPrizeFragment.class.getSimpleName();

    /**
     * Argument keys; callers put the image name and title under these before adding the fragment.
     */
    public static final String PRIZE_IMAGE = "IMAGE";
    public static final String PRIZE_TITLE = "TITLE";
    public static final String PRIZE_DESCRIPTION = "DESCRIPTION";
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_out_prize, container, false);

        // Application context, used for preferences, image URL building and the input-method
        // service.
        mContext = getActivity().getApplicationContext();

        Bundle arguments = getArguments();
        String image = arguments.getString(PRIZE_IMAGE);
        String title = arguments.getString(PRIZE_TITLE);


        // The stored image value is turned into a full URL; NetworkImageView shows default_image
        // until the load finishes.
        String url = UrlUtils.getImageUrl(mContext, image);

        NetworkImageView imgPrize = (NetworkImageView) view.findViewById(R.id.img_prize);
        imgPrize.setDefaultImageResId(R.drawable.default_image);
        imgPrize.setImageUrl(url, VolleySingleton.getInstance(getActivity()).getImageLoader());

        TextView txtPrize = (TextView) view.findViewById(R.id.txt_prize);
        txtPrize.setText(title);

        mEdtEmail = (EditText) view.findViewById(R.id.edt_email);
        String email = Prefs.getStringProperty(mContext, R.string.key_winner_email);
        // A previously entered winner email wins; only when it is empty does the account email
        // fill the field.
        if (email.isEmpty()) {
            email = Prefs.getStringProperty(mContext, R.string.key_email);
        }

        mEdtEmail.setText(email);

        View btnConvert = view.findViewById(R.id.btn_convert);
        btnConvert.setOnClickListener(this);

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
            case R.id.btn_convert:
                // On a failed check validate() has already shown a toast, so the click does
                // nothing more.
                if (validate()) {
                    AnalyticsUtils.createEvent(R.string.category_misc,
                            "cash_out_confirmation_dialog",
                            "convert");
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the page swap so it does not stay over the
                    // confirmation screen.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    String email = mEdtEmail.getText().toString();

                    // Must be saved before the replace, because CashOutConfirmationFragment reads
                    // this key in its onCreateView.
                    Prefs.setStringProperty(getActivity(), R.string.key_winner_email, email);

                    if (getParent() instanceof WonPrizeDialogFragment) {
                        ((WonPrizeDialogFragment) getParent()).replace(new CashOutConfirmationFragment(), true);
                    }
                }
                break;
        }
    }
}
