/*
 * Shows a level-up modal whose texts come from the "bonus" and "level" int arguments and whose
 * claim button only dismisses it. The dismissal callback then logs an analytics event and claims
 * the level-up reward through the balance provider.
 */
package com.daltara.app.dialogs.levels;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;

/**
 * <p/>
 * Modal to display when user has leveled up.
 */
public class LevelUpDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LevelUpDialog.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.dialog_level_up, container, false);
		// The arguments Bundle must be set before the dialog is shown; a missing "bonus" or
		// "level" key reads as 0.
		Bundle arguments = getArguments();
		TextView txtBonus = (TextView) dialog.findViewById(R.id.txt_bonus);
		txtBonus.setText(getString(R.string.number_coins, arguments.getInt("bonus")));
		TextView txtLevel = (TextView) dialog.findViewById(R.id.txt_level);
		txtLevel.setText(getString(R.string.you_reached_level_number_and_earned, arguments.getInt("level")));
		View btnClaim = dialog.findViewById(R.id.btn_claim);
		btnClaim.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This runs on every dismissal, not only on the button, so the reward is claimed however
		// the dialog closes.
		super.onDismiss(dialog);

		AnalyticsUtils.createEvent(R.string.category_misc, "level_up_dialog", "claim");
		getBalanceProvider().claim(BalanceProvider.Action.LEVEL_UP);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
}
