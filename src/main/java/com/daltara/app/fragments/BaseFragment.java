package com.daltara.app.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Preferences;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The parent fragment when there is one, else the activity.
     */
    public Object getParent() {
        Fragment parent = getParentFragment();
        return parent != null ? parent : getActivity();
    }

    public Preferences getPreferences() {
        return Preferences.getInstance(getActivity());
    }

    public BalanceProvider getBalanceProvider() {
        return BalanceProvider.getInstance(getActivity());
    }

    /**
     * A click that the fragment doesn't handle goes to the activity, when it listens to clicks.
     */
    @Override
    public void onClick(View view) {
        if (getActivity() instanceof View.OnClickListener) {
            ((View.OnClickListener) getActivity()).onClick(view);
        }
    }
}
