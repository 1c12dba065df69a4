/*
 * Dashboard screen that shows the user's sweepstakes in a swipeable pager, an experience bar and a
 * snap button, and schedules the server refreshes. MainActivity pushes sweepstake maps into
 * onSweepstakesUpdated. The listener is registered in onViewCreated and cleared in onDestroyView.
 * Each update is sorted by end time into mSweepstakes, which the pager adapter reads. The earliest
 * end time goes into mMinimumTime, which startTimers uses to post a dashboard request for that
 * moment and a participant refresh 30 seconds later. Timers and the BalanceProvider experience
 * listener are live only between onResume and onPause.
 */
package com.daltara.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.dialogs.levels.LevelUpDialog;
import com.daltara.app.dialogs.levels.PopupExperience;
import com.daltara.app.interfaces.IUpdateable;
import com.daltara.app.listeners.OnExperienceChangeListener;
import com.daltara.app.listeners.OnSweepstakesUpdatedListener;
import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.ZoomOutPageTransformer;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.views.ExperienceBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for showing rich user dashboard
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener, OnExperienceChangeListener, OnSweepstakesUpdatedListener {
    /**
     * Used as the page label for the screen event and for every click and swipe event sent from
     * this fragment.
     */
    public static final String PAGE_NAME = "dashboard";
    public static final String TAG = DashboardFragment.class.getSimpleName();

    private MainActivity mActivity;
    private final Handler mHandler = new Handler();
    private SweepstakeAdapter mSweepstakeAdapter;
    private final ViewHolder mHolder = new ViewHolder();
    private BalanceProvider mBalanceProvider;
    /**
     * Earliest endsOn among the current sweepstakes, on the same millisecond clock as the NTP
     * time. It stays 0 until the first non-empty update, and a zero or past value makes the delay
     * in startTimers non-positive, so the dashboard request runs on the next loop pass.
     */
    private long mMinimumTime;
    /**
     * Posted once per startTimers call and never reposted by itself, so another dashboard request
     * is scheduled only by a later resume or sweepstakes update.
     */
    private final Runnable mRequestDashboard = new Runnable() {
        @Override
        public void run() {
            mActivity.doRequest(BaseRequestCode.DASHBOARD_NEW);
        }
    };
    /**
     * Like the dashboard runnable, this fires once, 30 seconds after each startTimers call.
     */
    private final Runnable mRequestRefreshParticipants = new Runnable() {
        @Override
        public void run() {
            mActivity.doRequest(BaseRequestCode.REFRESH_PARTICIPANTS);
        }
    };
    /**
     * Starts empty so getCount returns 0 before the first update; each update replaces the whole
     * array.
     */
    private SweepstakePOJO[] mSweepstakes = new SweepstakePOJO[0];
    /**
     * Read by setPrimaryItem so that a page's zoom transform is undone only once the pager has
     * settled.
     */
    private int mPagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_new, container, false);

        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than the activity.
        mSweepstakeAdapter = new SweepstakeAdapter(getChildFragmentManager());

        mHolder.sweepstakes = (ViewPager) view.findViewById(R.id.pv_sweepstakes);
        mHolder.sweepstakes.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_sweepstakes));
        mHolder.sweepstakes.setPageTransformer(false, new ZoomOutPageTransformer());
        mHolder.sweepstakes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mHolder.sweepstakes.setAdapter(mSweepstakeAdapter);
        mHolder.sweepstakes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // If the array changed under the pager and the index is out of range, the lookup
                // fails and the swipe is still logged in finally, with an empty id.
                String sweepstake = "";
                try {
                    sweepstake = mSweepstakes[position].getSweepstakeId();
                } catch (Exception e) {
                    // ignore
                } finally {
                    AnalyticsUtils.createEvent(R.string.category_sweepstakes, PAGE_NAME, "swipe", sweepstake);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerScrollState = state;
            }
        });

        mHolder.snap = view.findViewById(R.id.txt_snap);
        mHolder.snap.setOnClickListener(this);

        // mActivity is already set here because onAttach runs before onCreateView.
        mBalanceProvider = BalanceProvider.getInstance(mActivity);

        Balance balance = mBalanceProvider.get();
        mHolder.experience = (ExperienceBar) view.findViewById(R.id.lyt_experience);
        // The bar starts from the stored balance without animation; later changes arrive through
        // onExperienceChange while resumed.
        mHolder.experience.setBar(balance.getLevel(), balance.getXp(), balance.getMaxXp());
        mHolder.experience.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Updates touch mHolder and the adapter, so they are accepted only while this view exists;
        // onDestroyView unregisters.
        mActivity.setOnSweepstakesUpdatedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mActivity.setOnSweepstakesUpdatedListener(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof AppCompatActivity) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            // Title is the stored first name, with the app name passed as the default.
            toolbar.setTitle(mActivity.getPreferences().get(R.string.key_first_name, getString(R.string.app_name)));
            toolbar.setLogo(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.createScreenEvent(PAGE_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set before claiming XP, so any experience change the claim reports
        // reaches onExperienceChange and animates the bar.
        mBalanceProvider.setOnExperienceChangeListener(this);
        mBalanceProvider.claim(BalanceProvider.Type.XP);

        // The level-up dialog can appear only while resumed, because onPause clears this listener;
        // the level and bonus travel as dialog arguments.
        mHolder.experience.setOnLevelUpListener(new ExperienceBar.OnLevelUpListener() {
            @Override
            public void onLevelUp(int level, int bonus) {
                Bundle arguments = new Bundle();
                arguments.putInt("level", level);
                arguments.putInt("bonus", bonus);
                LevelUpDialog dialog = new LevelUpDialog();
                dialog.setArguments(arguments);
                dialog.show(getChildFragmentManager(), LevelUpDialog.TAG);
                if (mActivity != null) mActivity.dialogOpened();
            }
        });

        startTimers();
    }

    @Override
    public void onPause() {
        // Pending requests and listeners are cleared so nothing fires or redraws while the
        // fragment is not in the foreground.
        stopTimers();

        mBalanceProvider.setOnExperienceChangeListener(null);

        mHolder.experience.setOnLevelUpListener(null);

        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_experience:
                AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "experience_bar");
                PopupExperience experience = new PopupExperience();
                experience.setDropView(R.id.lyt_experience);
                experience.show(getChildFragmentManager(), PopupExperience.TAG);
                break;

            default:
                // Any other view, including the snap button, is handled by BaseFragment.
                super.onClick(view);
                break;
        }
    }

    /**
     * Clears pending runnables first, so repeated calls never queue duplicate requests. Example:
     * mMinimumTime 1,000,060,000 and NTP now 1,000,000,000 give a 60,000 ms delay before the
     * dashboard request.
     */
    private void startTimers() {
        stopTimers();

        long currentTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        long delay = mMinimumTime - currentTime;
        mHandler.postDelayed(mRequestDashboard, delay);
        mHandler.postDelayed(mRequestRefreshParticipants, 30000L);
    }

    private void stopTimers() {
        mHandler.removeCallbacks(mRequestDashboard);
        mHandler.removeCallbacks(mRequestRefreshParticipants);
    }

    @Override
    public void onExperienceChange(int level, int experience, int maxExperience, int bonus, boolean animate) {
        mHolder.experience.setBar(level, experience, maxExperience, bonus, animate);
    }

    @Override
    public void onSweepstakesUpdated(HashMap<String, SweepstakePOJO> sweepstakes, boolean shouldScroll) {
        // Copies the map values into an array and sorts it ascending by endsOn. endsOn is parsed
        // as a long, so a non-numeric value throws NumberFormatException.
        mSweepstakes = sortSweepstakes(sweepstakes.values().toArray(new SweepstakePOJO[sweepstakes.size()]));

        // An empty update leaves mMinimumTime at its previous value.
        if (mSweepstakes.length > 0) {
            mMinimumTime = 0;
            // Zero marks "not yet set", so the first end time seeds the minimum. Example: ends of
            // 500, 300 and 900 give 300. Because the array is already sorted, this equals the
            // first element's endsOn.
            for (SweepstakePOJO sweepstake : mSweepstakes) {
                //Find the minimum time to request dashboard in the next
                if (mMinimumTime == 0) mMinimumTime = Long.parseLong(sweepstake.getEndsOn());
                else mMinimumTime = Math.min(mMinimumTime, Long.parseLong(sweepstake.getEndsOn()));
            }
        }

        // Restarted so the dashboard timer follows the new earliest end time; while paused,
        // onResume starts them.
        if (isResumed()) startTimers();

        // Makes the pager call getItemPosition on each live page, which refreshes its content in
        // place.
        mSweepstakeAdapter.notifyDataSetChanged();

        // When asked, the pager steps back one page without animation; a pager already on page 0
        // stays put.
        if (shouldScroll)
            setViewPagerPosition();
    }

    private void setViewPagerPosition() {
        int currentPosition = mHolder.sweepstakes.getCurrentItem();
        if (currentPosition > 0)
            mHolder.sweepstakes.setCurrentItem(currentPosition - 1, false);
    }

    /**
     * Sorts the given array in place and returns the same array, earliest endsOn first.
     */
    public SweepstakePOJO[] sortSweepstakes(SweepstakePOJO[] sweepstakes) {
        Arrays.sort(sweepstakes, new Comparator<SweepstakePOJO>() {
            @Override
            public int compare(SweepstakePOJO sweepstake, SweepstakePOJO sweepstake2) {
                return Long.compare(Long.parseLong(sweepstake.getEndsOn()), Long.parseLong(sweepstake2.getEndsOn()));
            }
        });

        return sweepstakes;
    }

    private class ViewHolder {
        ViewPager sweepstakes;
        View snap;
        ExperienceBar experience;
    }

    public SweepstakePOJO getSweepstakeByPosition(int position) {
        // Returns null for a position at or beyond the end of the current array.
        return mSweepstakes != null && mSweepstakes.length > position ? mSweepstakes[position] : null;
    }

    /**
     * Creates SweepstakeFragment pages lazily, each told its position through its arguments. Pages
     * are kept in mItems so a repeated getItem for a cached index returns the same instance.
     */
    private class SweepstakeAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mItems = new ArrayList<>();

        public SweepstakeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position < mItems.size())
                fragment = mItems.get(position);
            else {
                fragment = new SweepstakeFragment();
                fragment.setArguments(new Bundle());
                fragment.getArguments().putInt("position", position);
                mItems.add(fragment);
            }

            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Pages arrive scaled and faded by the page transformer; once the pager is idle, the
            // primary page is restored to full size and opacity.
            if (object instanceof SweepstakeFragment) {
                SweepstakeFragment f = (SweepstakeFragment) object;
                View v = f.getView();
                if (v != null && mPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    v.setAlpha(1f);
                }
            }
        }

        @Override
        public int getCount() {
            // The page count follows the latest sorted array.
            return mSweepstakes.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page must implement IUpdateable or this cast fails. Returning
            // POSITION_UNCHANGED keeps the fragment, so notifyDataSetChanged refreshes pages
            // through update() instead of recreating them.
            IUpdateable f = (IUpdateable) object;
            f.update();
            return POSITION_UNCHANGED;
        }
    }
}
