/*
 * Shows one of four warning screens, chosen by a WarningType passed by name in the arguments.
 * setupView, called from onCreateView, sets the title and message and records a screen name.
 * onStart reads that name later to send the analytics screen event. In the gift-card case, the
 * phrase "contact us" in the message becomes a link that opens the contact flow with a preset
 * subject.
 */
package com.daltara.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.Preferences;

public class WarningFragment extends Fragment {

    /**
     * Set in setupView and read in onStart. The order holds because onCreateView runs before
     * onStart.
     */
    private String mScreenName;
    private GeneralFragmentContainerActivity.WarningType mWarningType;

    /**
     * The enum travels as its name string, and valueOf in onCreateView turns it back into the
     * constant.
     */
    public static WarningFragment getInstance(GeneralFragmentContainerActivity.WarningType warningType) {
        Bundle b = new Bundle();
        b.putString("com.daltara.app.EXTRA_WARNING_TYPE", warningType.toString());
        WarningFragment fragment = new WarningFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        String warningTypeStr = b.getString("com.daltara.app.EXTRA_WARNING_TYPE");
        mWarningType = GeneralFragmentContainerActivity.WarningType.valueOf(warningTypeStr);
        View view = inflater.inflate(R.layout.fgmt_warning, container, false);
        setupView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.createScreenEvent(mScreenName);
    }

    private void setupView(View view) {
        TextView titleTV = (TextView) view.findViewById(R.id.tvfWarningTitle);
        TextView messageTV = (TextView) view.findViewById(R.id.tvfWarningMessage);
        // Lets long messages scroll. The gift-card branch replaces this with LinkMovementMethod so
        // the link can be clicked.
        messageTV.setMovementMethod(new ScrollingMovementMethod());
        switch (mWarningType) {
            case REMEMBER_WARNING:
                titleTV.setText(R.string.remember);
                messageTV.setText(R.string.remember_text);
                mScreenName = "product_warning";
                break;
            case GIFT_CARD_WARNING:
                titleTV.setText(R.string.cashout_rejected_title);
                messageTV.setText(R.string.cashout_rejected_msg);
                createContactUsLink(messageTV, R.string.contact_us_default_subject);
                // hide warning image
                View warningIV = view.findViewById(R.id.ivfWarning);
                warningIV.setVisibility(View.INVISIBLE);
                mScreenName = "cash_out_rejected";
                break;
            case FRAUD_WARNING:
                titleTV.setText(R.string.fraud_warning_title);
                messageTV.setText(R.string.fraud_warning_message);
                mScreenName = "upload_fraud_warning";
                break;
            case FRAUD_LEVEL_WARNING:
                titleTV.setText(R.string.see_why_title);
                Preferences pref = Preferences.getInstance(getActivity());
                // A fixed fallback name is used when no first name is stored.
                String firstName = pref.get(R.string.key_first_name, "Daltara user");
                String message = getString(R.string.see_why_msg, firstName);
                messageTV.setText(message);
                messageTV.setGravity(Gravity.LEFT);

                // hide warning image
                View warningIV1 = view.findViewById(R.id.ivfWarning);
                warningIV1.setVisibility(View.INVISIBLE);
                mScreenName = "fraud_see_why";
                break;
        }

    }

    /**
     * Finds the first occurrence of "contact us" in the text already set on the view. This relies
     * on the message resource containing that exact phrase.
     */
    private void createContactUsLink(TextView messageTV, int subjectResId) {
        final Context ctx = getActivity();
        int start = messageTV.getText().toString().indexOf("contact us");
        int end = start + "contact us".length();
        makeTextViewHyperlink(ctx, messageTV, start, end, subjectResId);
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        messageTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies the current text into a SpannableStringBuilder and marks the start to end range. The
     * ClickableSpan calls contactUs with the given subject, and the URLSpan over the same range
     * gives it the link appearance. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
     * the link.
     */
    public static void makeTextViewHyperlink(final Context ctx, TextView tv, int start, int end, final int subjectResId) {

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.contactUs(ctx, subjectResId);
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tv.getText());
        ssb.setSpan(myClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new URLSpan("#"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The SPANNABLE buffer type keeps the spans attached to the text shown.
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

}
