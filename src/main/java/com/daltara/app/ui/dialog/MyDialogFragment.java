package com.daltara.app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Holds a prebuilt Dialog and hands it back unchanged when the fragment asks for its dialog.
 */
public class MyDialogFragment extends DialogFragment {
	private Dialog mDialog = null;

	public MyDialogFragment() {
	}

	/**
	 * Must be called before the fragment is shown. The dialog lives only in this field, not in the
	 * arguments, so a fragment rebuilt by the system closes.
	 */
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mDialog == null) {
			// Rebuilt by the system (as on rotation) without the prebuilt dialog: nothing to show,
			// so the fragment shows no dialog and closes.
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return mDialog;
	}
}
