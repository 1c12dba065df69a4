package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.daltara.app.utils.BalanceProvider;

/**
 * Base of the app's dialogs: a window without a title, and a listener told when the dialog is
 * dismissed (MainActivity shows its pending dialogs one after the other through it).
 */
public class BaseDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener mOnDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    /**
     * A null listener stops the notice.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public BalanceProvider getBalanceProvider() {
        return BalanceProvider.getInstance(getActivity());
    }
}
