/*
 * Shows a confirmation dialog in which Yes finishes the hosting activity and No only dismisses.
 * The title and message can come from resource ids, from strings, or be left out entirely. Null
 * checks in onCreateDialog keep the layout's own text for any part that was not supplied. The
 * window setup matches the OK dialog: full screen, no title, transparent background and full
 * width.
 */
package com.daltara.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daltara.app.MyApplication;
import com.daltara.app.R;

public class YesNoDialog extends DialogFragment implements OnClickListener {
    public static final String TAG = YesNoDialog.class.getSimpleName();

    public static YesNoDialog getInstance(int titleResId, int msgResId) {
        Context context = MyApplication.getInstance().getApplicationContext();
        return getInstance(context.getString(titleResId), context
                .getString(msgResId));
    }

    public static YesNoDialog getInstance(String title, String msg) {
        YesNoDialog dialog = new YesNoDialog();
        Bundle args = new Bundle();
        args.putString(Intent.EXTRA_TITLE, title);
        args.putString(Intent.EXTRA_TEXT, msg);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * An empty bundle is still attached, so getArguments() in onCreateDialog is non-null. Both
     * getString calls then return null, and the layout's default texts stay in place.
     */
    public static YesNoDialog getInstance() {
        YesNoDialog dialog = new YesNoDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_yes_no, null,
                false);
        TextView msgTv = (TextView) v.findViewById(R.id.tvDlgYesNoMsg);
        TextView titleTv = (TextView) v.findViewById(R.id.tvDlgYesNoTitle);

        String title = getArguments().getString(Intent.EXTRA_TITLE);
        // The title is null when the no-argument factory was used. Skipping setText leaves the
        // inflated layout's text unchanged.
        if (title != null) {
            titleTv.setText(title);
        }
        String message = getArguments().getString(Intent.EXTRA_TEXT);
        if (message != null) {
            msgTv.setText(message);
        }

        Button yesButton = (Button) v.findViewById(R.id.bdYesNoDlgYesBtn);
        yesButton.setOnClickListener(this);
        Button noButton = (Button) v.findViewById(R.id.bdYesNoDlgNoBtn);
        noButton.setOnClickListener(this);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This has to run before setContentView below, because requesting a window feature after
        // content is set throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only No closes the dialog and leaves the activity running.
        case R.id.bdYesNoDlgNoBtn:
            dismiss();
            break;

        case R.id.bdYesNoDlgYesBtn:
            // Yes does not dismiss first. It finishes the hosting activity, and the fragment and
            // its dialog are torn down along with it.
            getActivity().finish();
            break;
        }
    }

}
