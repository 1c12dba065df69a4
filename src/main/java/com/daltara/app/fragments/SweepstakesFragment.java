/*
 * Lists sweepstakes in a ViewPager whose pages are SweepstakeItemFragment instances. Data comes
 * either from a dashboard JSON string in the arguments or from a GET to the dashboard endpoint.
 * Both paths replace mSweepstakes and call initializeDashboard, which refreshes the adapter and
 * then jumps to any sweepstake named in the arguments. The adapter keeps one fragment per start
 * time and pushes new values into surviving pages instead of recreating them. A page's timer
 * ending triggers a new fetch, and a tap is forwarded to the parent only when it comes from the
 * page currently shown.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.api.request.BaseJSONRequest;
import com.daltara.app.api.request.WSUrl;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.listeners.OnSweepstakeUpdate;
import com.daltara.app.listeners.OnTimerEndListener;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SweepstakesFragment extends NetworkFragment implements OnSweepstakeClickListener, OnTimerEndListener {

    /**
     * List of sweepstakes.
     */
    private List<SweepstakePOJO> mSweepstakes = new ArrayList<>();

    /**
     * Viewpager with sweepstakes.
     */
    private ViewPager mPagerSweepstakes;

    /**
     * Sweepstakes viewpager adapter.
     */
    private SweepstakeAdapter mSweepstakeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sweepstake, container, false);
        mSweepstakeAdapter = new SweepstakeAdapter(getChildFragmentManager());
        mPagerSweepstakes = (ViewPager) view.findViewById(R.id.pv_sweepstakes);
        mPagerSweepstakes.setPageTransformer(false, new ZoomOutPageTransformer());
        mPagerSweepstakes.setAdapter(mSweepstakeAdapter);
        mPagerSweepstakes.setCurrentItem(0, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // A dashboard passed in the arguments skips the network call. Otherwise requestData loads
        // it and onResponse finishes the setup.
        if (args != null && args.getString("dashboard") != null) {
            DashboardPOJO dashboard = new Gson().fromJson(args.getString("dashboard"), DashboardPOJO.class);
            mSweepstakes = dashboard.getSweepstakes();
            initializeDashboard();
        } else {
            requestData();
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        // The parsed dashboard comes back to onResponse below.
        BaseJSONRequest dashboardRequest = new BaseJSONRequest(Request.Method.GET,
                WSUrl.DASHBOARD, null, this, this);
        mRequestQueue.add(dashboardRequest);
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        // The whole list is replaced, not merged. Pages whose sweepstake vanished are dropped by
        // getItemPosition during the adapter refresh.
        DashboardPOJO dashboard = new Gson().fromJson(response.toString(), DashboardPOJO.class);
        mSweepstakes = dashboard.getSweepstakes();
        initializeDashboard();
    }

    /**
     * Initialize dashboard.
     */
    private void initializeDashboard() {
        // The adapter is notified before a page is selected, so the new count and positions
        // already exist when setCurrentItem runs.
        mSweepstakeAdapter.notifyDataSetChanged();
        setCurrentSweepstake();
    }


    /**
     * Set current sweepstake.
     */
    private void setCurrentSweepstake() {
        Bundle args = getArguments();
        // Matching is by sweepstakeId, not position, and the first match wins. With no match, or
        // no "sweepstake" argument, the current page stays. The jump is made without a scroll
        // animation.
        if (args != null && args.getString("sweepstake") != null) {
            SweepstakePOJO sweepstake = new Gson().fromJson(args.getString("sweepstake"), SweepstakePOJO.class);
            for (int i = 0; i < mSweepstakes.size(); i++) {
                if (sweepstake.getSweepstakeId().equals(mSweepstakes.get(i).getSweepstakeId())) {
                    mPagerSweepstakes.setCurrentItem(i, false);
                    return;
                }
            }
        }
    }

    @Override
    public void onTimerEnd() {
        requestData();
    }

    @Override
    public void onSweepstakeClick(SweepstakePOJO sweepstake) {
        // Item ids are start times, so comparing the current page's id with the clicked
        // sweepstake's startsOn ignores taps from any other page. startsOn must parse as a long.
        if (mSweepstakeAdapter.getItemId(mPagerSweepstakes.getCurrentItem()) == Long.parseLong(sweepstake.getStartsOn())) {
            Object parent = getParent();
            if (parent instanceof OnSweepstakeClickListener) {
                ((OnSweepstakeClickListener) parent).onSweepstakeClick(sweepstake);
            }
        }
    }

    /**
     * Adapter for sweepstakes fragments.
     */
    private class SweepstakeAdapter extends FragmentPagerAdapter {

        /**
         * Sweepstake fragments cache.
         */
        private HashMap<Long, Fragment> mItems = new HashMap<>();

        /**
         * Constructor.
         *
         * @param fm fragment manager
         */
        public SweepstakeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Fragments are cached by start time, so a sweepstake that keeps its startsOn reuses
            // the same fragment. Two sweepstakes with equal startsOn share one cache slot.
            long id = getItemId(position);
            Fragment fragment = mItems.get(id);
            if (fragment == null) {
                fragment = new SweepstakeItemFragment();
                fragment.setArguments(new Bundle());
            }
            // Arguments are rewritten on every call, cached fragment or not, so the stored JSON
            // always matches the current list entry. "tag" is the prize title and is used only for
            // logging here.
            fragment.getArguments().putString("tag", mSweepstakes.get(position).getPrize().getTitle());
            fragment.getArguments().putString("sweepstake", new Gson().toJson(mSweepstakes.get(position)));
            mItems.put(id, fragment);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // The start time serves as the id FragmentPagerAdapter uses to find existing pages, so
            // it must be numeric and distinct per sweepstake.
            return Long.parseLong(mSweepstakes.get(position).getStartsOn());
        }

        @Override
        public int getCount() {
            return mSweepstakes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            Fragment f = (Fragment) object;
            String tag = f.getArguments().getString("tag");
            Log.i(SweepstakeAdapter.class.getSimpleName(), "Check if \"" + tag + "\" exist.");
            int i = 0;
            // This runs for each existing page on notifyDataSetChanged. A fragment that getItem
            // still returns for some index keeps its page, receives the fresh sweepstake, and that
            // index is returned. getItem here may also create and cache fragments for positions
            // that had none.
            for (; i < getCount(); i++) {
                if (getItem(i).equals(f)) {
                    Log.i(SweepstakeAdapter.class.getSimpleName(), "\"" + tag + "\" exist in position " + i + ".");
                    if (f instanceof OnSweepstakeUpdate) {
                        Log.i(SweepstakeAdapter.class.getSimpleName(), "\"" + tag + "\" updated " + i + ".");
                        ((OnSweepstakeUpdate) f).onSweepstakeUpdate(mSweepstakes.get(i));
                    }
                    return i;
                }
            }
            // An unmatched fragment is removed from the cache, and POSITION_NONE makes the pager
            // destroy it. Breaking right after the removal stops iteration over the changed map.
            for (Map.Entry<Long, Fragment> entry : mItems.entrySet()) {
                if (entry.getValue().equals(f)) {
                    mItems.remove(entry.getKey());
                    break;
                }
            }
            Log.i(SweepstakeAdapter.class.getSimpleName(), "\"" + tag + "\" not exist.");
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }
}
