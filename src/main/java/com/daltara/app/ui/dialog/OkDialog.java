/*
 * Shows a message dialog with a single OK button. A factory puts the title and message in the
 * fragment arguments, and onCreateDialog reads them back to fill a custom layout inside a plain
 * Dialog whose window is full screen, untitled, transparent and full width. Because the text is
 * kept in the arguments, a fragment that the system recreates can build the same dialog again. The
 * OK button only dismisses the dialog.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltara.app.MyApplication;
import com.daltara.app.R;

public class OkDialog extends DialogFragment {
    public static final String TAG = OkDialog.class.getSimpleName();

    /**
     * Both resource ids are turned into strings through the application context, so no activity is
     * needed to build the instance. The call then goes to the string overload.
     */
    public static OkDialog getInstance(int titleResId, int msgResId) {
        Context context = MyApplication.getInstance().getApplicationContext();
        return getInstance(context.getString(titleResId), context
                .getString(msgResId));
    }

    public static OkDialog getInstance(String title, String msg) {
        OkDialog dialog = new OkDialog();
        Bundle args = new Bundle();
        // Intent's extra keys are used here only as bundle keys, and onCreateDialog must read the
        // same two keys.
        args.putString(Intent.EXTRA_TITLE, title);
        args.putString(Intent.EXTRA_TEXT, msg);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_ok, null, false);
        TextView msgTv = (TextView) v.findViewById(R.id.tvDlgOkMsg);
        TextView titleTv = (TextView) v.findViewById(R.id.tvDlgOkTitle);
        View btn = v.findViewById(R.id.btnOk);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        String title = getArguments().getString(Intent.EXTRA_TITLE);
        String message = getArguments().getString(Intent.EXTRA_TEXT);
        msgTv.setText(message);
        titleTv.setText(title);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The feature request has to come before setContentView further down, because Android
        // throws if a window feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        dialog.setContentView(v);

        return dialog;
    }

}
