/*
 * Drives the navigation drawer list, where each entry is an ArrayAdapter string with a left icon
 * taken from mNavigationDrawables. The inbox entry also gets an unread-count badge read from
 * preferences. Subclasses fill mNavigationDrawables in initializeDrawableList, which the
 * constructor calls, so that list must line up one-to-one with the strings. A tap maps the entry's
 * position through the NavigationDrawerAdapter.Navigation constants to a back-stack pop, a new
 * activity, a contact action or a popup, logs an analytics event, and then closes the drawer.
 */
package com.daltara.app.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.activities.AboutActivity;
import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.InboxActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.PrivacyPolicyActivity;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.Preferences;

import java.util.List;

public abstract class BaseNavigationDrawerAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

    /**
     * Icon resource ids indexed by list position; getView reads this list by position, so it needs
     * at least as many entries as there are strings.
     */
    protected List<Integer> mNavigationDrawables;
    protected MainActivity mMainActivity;
    protected Preferences mPreferences;

    public BaseNavigationDrawerAdapter(MainActivity mainActivity, int resource, int textViewResourceId, String[] strings, Preferences preferences) {
        super(mainActivity, resource, textViewResourceId, strings);
        mPreferences = preferences;
        mMainActivity = mainActivity;
        // This runs inside the superclass constructor, before any subclass constructor body, so
        // implementations must not depend on subclass fields already being set.
        initializeDrawableList();
    }

    protected abstract void initializeDrawableList();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ArrayAdapter view already has the entry's string in the textViewResourceId view; the
        // code below adds the badge and the icon.
        View view = super.getView(position, convertView, parent);

        // The badge count is read from preferences on every bind, so notifyDataSetChanged is
        // enough to refresh it.
        if (position == NavigationDrawerAdapter.Navigation.INBOX) {
            TextView badge = (TextView) view.findViewById(R.id.tvDrawerItemMessageNum);
            int fraudMessagesNum = mPreferences.get(R.string.pref_unseen_fraud_message_counter, 0);
            if (fraudMessagesNum > 0) {
                badge.setText(fraudMessagesNum + "");
            }
            // Visibility is set on every bind of the inbox row, so a count that drops to zero
            // hides a badge shown earlier; the text is only updated when the count is positive.
            badge.setVisibility(fraudMessagesNum > 0 ? View.VISIBLE : View.GONE);
        }

        TextView title = (TextView) view.findViewById(R.id.tvDrawerItemTitle);
        // Passing 0 for the top, right and bottom drawables clears them, leaving only the left
        // icon.
        title.setCompoundDrawablesWithIntrinsicBounds(mNavigationDrawables.get(position), 0, 0, 0);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (position) {
            case NavigationDrawerAdapter.Navigation.DASHBOARD:
                // The dashboard is reached by popping one back stack entry rather than starting an
                // activity; with an empty stack nothing changes, and only the top entry is
                // removed.
                FragmentManager fm = mMainActivity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_dashboard");
                break;
            case NavigationDrawerAdapter.Navigation.PAST_SWEEPSTAKES:
                mMainActivity.startActivity(new Intent(mMainActivity, HistoryActivity.class));

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_past_sweepstakes");
                break;
            case NavigationDrawerAdapter.Navigation.INBOX:
                mMainActivity.startActivity(new Intent(mMainActivity, InboxActivity.class));

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_inbox");
                break;
            case NavigationDrawerAdapter.Navigation.FAQ:
                mMainActivity.startActivity(new Intent(mMainActivity, AboutActivity.class));

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_faq");
                break;
            case NavigationDrawerAdapter.Navigation.PRIVACY_POLICY:
                mMainActivity.startActivity(new Intent(mMainActivity, PrivacyPolicyActivity.class));

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_privacy_policy");
                break;
            case NavigationDrawerAdapter.Navigation.FEEDBACK:
                AppUtils.contactUs(mMainActivity);

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_feedback");
                break;
            case NavigationDrawerAdapter.Navigation.CASH_OUT:
                mMainActivity.showCoinsBalancePopup();

                AnalyticsUtils.createEvent(R.string.category_misc, "main", "navigation_cash_out");
                break;
        }
        // Runs after every case, including positions with no matching case, so the drawer closes
        // after any tap.
        mMainActivity.getDrawerLayout().closeDrawers();
    }
}
