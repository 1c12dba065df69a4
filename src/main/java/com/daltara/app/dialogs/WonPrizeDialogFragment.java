/*
 * Non-cancelable dialog that hosts one prize fragment in a child container, chosen by the "tag"
 * argument, and hands that fragment its own argument bundle. The close button dismisses the
 * dialog. The back key goes through back(), which pops the child back stack or dismisses the
 * dialog once the stack is empty.
 */
package com.daltara.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltara.app.R;
import com.daltara.app.fragments.BaseFragment;
import com.daltara.app.fragments.YouWonFragment;

public class WonPrizeDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

	public static final String TAG = WonPrizeDialogFragment.class.getSimpleName();  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_won_prize, container, false);

		//close
		View btnClose = view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);		
		
		BaseFragment fragment = null;
		// A missing or unknown tag leaves the container empty, with only the close button shown.
		if(CompensationPrizeFragment.TAG.equals(getArguments().getString("tag"))) {
			fragment = new CompensationPrizeFragment(); 
		} else if(YouWonFragment.TAG.equals(getArguments().getString("tag"))) {
			fragment = new YouWonFragment();
		} else if (CashOutPrizeFragment.TAG.equals(getArguments().getString("tag"))) {
			fragment = new CashOutPrizeFragment();
		}
		if(fragment != null) {
			// Passes the same Bundle on, so the child reads the same keys this dialog received.
			fragment.setArguments(getArguments());
			replace(fragment);
		}

		// Stops back and outside touches from cancelling; the key listener set in onCreateDialog
		// still handles back.
		setCancelable(false);
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(this);
		return dialog;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			dismiss();
			break;

		}
	}
	
	/**
	 * With back set to true, the change is added to the back stack, so back() pops it instead of
	 * dismissing.
	 */
	public void replace(BaseFragment fragment, boolean back) {
		//replace
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fmt_won_prize, fragment);
		if(back) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
	
	public void replace(BaseFragment fragment) {
		replace(fragment, false);
	}
	
	public void back() {
		if(getChildFragmentManager().getBackStackEntryCount() == 0) {
			dismiss();
		} else {
			getChildFragmentManager().popBackStack();
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
			final int action = keyEvent.getAction();

			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Only the key-up acts, so one press calls back() once; the down event is left
				// unhandled.
				if (action == KeyEvent.ACTION_UP) {		
					back();
					handled = true; 
				}
			}
			return handled;
	}
}
