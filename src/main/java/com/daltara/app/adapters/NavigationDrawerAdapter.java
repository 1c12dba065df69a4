/*
 * Concrete drawer adapter that supplies seven icons in the same order as the Navigation position
 * constants, which the base class uses both to pick icons and to route taps. Reordering the icons
 * or the constants without the other would mismatch icons, the inbox badge and tap actions.
 */
package com.daltara.app.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationDrawerAdapter extends BaseNavigationDrawerAdapter {

    public NavigationDrawerAdapter(MainActivity context,
                                   int resource,
                                   int textViewResourceId,
                                   String[] objects,
                                   Preferences preferences) {
        super(context, resource, textViewResourceId, objects, preferences);
    }

    @Override
    protected void initializeDrawableList() {
        // Index i must match Navigation value i: dash at 0 for DASHBOARD, through cash_out at 6
        // for CASH_OUT.
        mNavigationDrawables = new ArrayList<>(Arrays.asList(
                R.drawable.dash,
                R.drawable.history,
                R.drawable.messages,
                R.drawable.about,
                R.drawable.privacy,
                R.drawable.feedback,
                R.drawable.cash_out));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        super.onItemClick(adapterView, view, position, l);
    }

    /**
     * Drawer entry positions; the values must stay 0 to 6 and match the order of the string array
     * passed to the constructor.
     */
    public static class Navigation {
        public static final int DASHBOARD = 0;
        public static final int PAST_SWEEPSTAKES = 1;
        public static final int INBOX = 2;
        public static final int FAQ = 3;
        public static final int PRIVACY_POLICY = 4;
        public static final int FEEDBACK = 5;
        public static final int CASH_OUT = 6;
    }
}
