/*
 * Runs a four-step onboarding tutorial over a live sweepstakes list. On creation it shows the
 * fragment for the saved tutorial step and loads the dashboard; the response caches balances and
 * puts a SweepstakesFragment in place. Each finished step moves to the next, whether it comes from
 * a fragment callback, the snap button or a sweepstake click. Progress is saved as SECOND_STEP and
 * FORTH_STEP, and the last step opens MainActivity. Only the third step goes on the back stack; a
 * stack of names mirrors it so that a pop restores the second step's view order.
 */
package com.daltara.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.api.request.BaseJSONRequest;
import com.daltara.app.api.request.WSUrl;
import com.daltara.app.fragments.SweepstakesFragment;
import com.daltara.app.fragments.TutorialFirstStepFragment;
import com.daltara.app.fragments.TutorialForthStepFragment;
import com.daltara.app.fragments.TutorialSecondStepFragment;
import com.daltara.app.fragments.TutorialThirdStepFragment;
import com.daltara.app.listeners.OnFinishStepListener;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.listeners.OnTimerEndListener;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Prefs;

import java.util.Stack;

public class OnBoardingActivity extends NetworkActivity implements FragmentManager.OnBackStackChangedListener, OnFinishStepListener, OnSweepstakeClickListener {

    public static final int FIRST_STEP = 0;
    public static final int SECOND_STEP = 1;
    public static final int THIRD_STEP = 2;
    public static final int FORTH_STEP = 3;
    /**
     * Back stack count at the last change, compared with the new count to tell a push from a pop.
     */
    private int mCurrentBackStackSize = 0;
    /**
     * Entry names kept in the same order as the fragment back stack.
     */
    private Stack<String> mBackStack = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(this);
        // A recreated activity gets its back stack back: the mirror starts from it.
        mCurrentBackStackSize = manager.getBackStackEntryCount();
        for (int i = 0; i < mCurrentBackStackSize; i++)
            mBackStack.push(manager.getBackStackEntryAt(i).getName());
        // Only SECOND_STEP and FORTH_STEP are ever written to this key, so a relaunch resumes at
        // one of those and never directly at THIRD_STEP.
        int tutorialStep = Prefs.getIntProperty(this, R.string.key_tutorial_step);
        replaceTutorialFragment(tutorialStep, null);
        View btnSnap = findViewById(R.id.txt_snap);
        btnSnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snap button finishes the first step as if the fragment had reported it.
                onFinishStep(FIRST_STEP, null);
            }
        });
        // Loads the dashboard that feeds the sweepstakes list.
        requestData();
    }

    @Override
    public void onResponse(Object object) {
        super.onResponse(object);
        Bundle arguments = new Bundle();
        // The raw JSON goes to SweepstakesFragment as a string argument; it is also parsed here to
        // cache the account balances under the STATE action.
        arguments.putString("dashboard", object.toString());
        DashboardPOJO dashboard = new Gson().fromJson(object.toString(), DashboardPOJO.class);
        BalanceProvider.getInstance(this).cache(dashboard.getAccountState().getBalances(), BalanceProvider.Action.STATE);
        addSweepstakeFragment(arguments);
    }

    @Override
    public void requestData() {
        // super shows the loading overlay and forwards the reload to a visible NetworkFragment
        // before the dashboard request is queued.
        super.requestData();
        BaseJSONRequest dashboardRequest =
                new BaseJSONRequest(Request.Method.GET,
                        WSUrl.DASHBOARD,
                        null,
                        this,
                        this);

        mRequestQueue.add(dashboardRequest);
    }

    @Override
    public void onFinishStep(int step, Bundle arguments) {
        // FIRST goes to SECOND and saves it; SECOND goes to THIRD without saving, so a restart
        // returns to SECOND. THIRD goes to FORTH and saves it, and FORTH opens MainActivity with
        // first_time set to true and closes this screen. Any other step does nothing.
        switch (step) {
            case FIRST_STEP:
                Prefs.setIntProperty(this, R.string.key_tutorial_step, SECOND_STEP);
                replaceTutorialFragment(SECOND_STEP, arguments);
                break;

            case SECOND_STEP:
                replaceTutorialFragment(THIRD_STEP, arguments);
                break;

            case THIRD_STEP:
                Prefs.setIntProperty(this, R.string.key_tutorial_step, FORTH_STEP);
                replaceTutorialFragment(FORTH_STEP, arguments);
                break;

            case FORTH_STEP:
                startActivity(new Intent(this, MainActivity.class).putExtra("first_time", true));
                finish();
                break;

        }
    }

    /**
     * Asks the sweepstakes fragment to refresh by calling its timer-end handler, if it implements
     * one.
     */
    private void triggerSweepstakesUpdate() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fmt_sweepstakes);
        if (fragment instanceof OnTimerEndListener) {
            ((OnTimerEndListener) fragment).onTimerEnd();
        }
    }

    /**
     * Replaces instead of adding, so a retry or a repeated response still leaves one fragment in
     * the container.
     */
    private void addSweepstakeFragment(Bundle arguments) {
        SweepstakesFragment fragment = new SweepstakesFragment();
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fmt_sweepstakes, fragment);
        transaction.commit();
    }

    /**
     * Only THIRD_STEP is added to the back stack, under its NAME, so Back returns to the second
     * step. reorderViews changes the z-order at once, while the committed fragment swap runs
     * later. FORTH_STEP first makes the sweepstakes list refresh.
     */
    public void replaceTutorialFragment(int step, Bundle arguments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (step) {
            case FIRST_STEP:
                fragment = new TutorialFirstStepFragment();
                break;
            case SECOND_STEP:
                fragment = new TutorialSecondStepFragment();
                break;
            case THIRD_STEP:
                fragment = new TutorialThirdStepFragment();
                transaction.addToBackStack(TutorialThirdStepFragment.NAME);
                break;

            case FORTH_STEP:
                triggerSweepstakesUpdate();
                fragment = new TutorialForthStepFragment();
                break;

            default:
                break;
        }
        reorderViews(step);
        fragment.setArguments(arguments);
        transaction.replace(R.id.fmt_tutorial, fragment);
        transaction.commit();
    }

    @Override
    public void onSweepstakeClick(SweepstakePOJO sweepstake) {
        // Picking a sweepstake completes the second step, and the sweepstake travels as JSON in
        // the third step's arguments.
        AnalyticsUtils.createEvent(R.string.category_on_boarding, "on_boarding_second_step", "sweepstake");
        Bundle arguments = new Bundle();
        arguments.putString("sweepstake", new Gson().toJson(sweepstake));
        onFinishStep(SECOND_STEP, arguments);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        int previousBackStackSize = mCurrentBackStackSize;
        int currentBackStackSize = manager.getBackStackEntryCount();
        // A larger count means one entry was pushed, found at the old size as its index (size 0 to
        // 1 reads entry 0). Otherwise an entry was popped, and its name comes off the mirror to
        // restore the views of the step behind it.
        if (currentBackStackSize > previousBackStackSize) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(previousBackStackSize);
            String name = entry.getName();
            mBackStack.push(name);
        } else {
            String name = mBackStack.pop();
            reorderViews(name);
        }
        mCurrentBackStackSize = currentBackStackSize;
    }

    private void reorderViews(String name) {
        // Popping the third step returns to the second, so the sweepstakes list is raised again.
        if (TutorialThirdStepFragment.NAME.equals(name)) {
            reorderViews(SECOND_STEP);
        }
    }

    /**
     * The background is raised first, covering what was drawn before. Then comes the step's
     * element (the snap button at FIRST, the sweepstakes list at SECOND and FORTH, nothing at
     * THIRD), and last the tutorial container. From the top, the order ends as tutorial, step
     * element, background.
     */
    private void reorderViews(int step) {
        findViewById(R.id.v_background).bringToFront();
        View fmtSweepstakes = findViewById(R.id.fmt_sweepstakes);
        View btnSnap = findViewById(R.id.txt_snap);
        switch (step) {
            case FIRST_STEP:
                btnSnap.bringToFront();
                break;
            case SECOND_STEP:
                fmtSweepstakes.bringToFront();
                break;
            case FORTH_STEP:
                fmtSweepstakes.bringToFront();
                break;
        }
        findViewById(R.id.fmt_tutorial).bringToFront();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int backStackSize = manager.getBackStackEntryCount();
        // With an empty back stack, the home screen is opened before the default handling, which
        // then finishes this activity.
        if (backStackSize == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
