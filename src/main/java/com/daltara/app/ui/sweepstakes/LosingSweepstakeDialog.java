/*
 * Runs the consolation wheel shown after a lost sweepstake. It shows the spins left and the coins
 * won back. When spins remain and the network is up, a tap asks the hosting activity for a
 * SPIN_WHEEL request while the wheel loops. setSpinResult then delivers the coins, which ends the
 * loop; a second, slowing animation lands on the matching angle and opens
 * LosingSweepstakeWinBackDialog. The running total sits in a shared pref until dismissal zeroes it
 * and claims the coins through the balance provider, while a pause cancels any spin and its sound.
 */
package com.daltara.app.ui.sweepstakes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.DaltaraActivity;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.AnimationSound;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.ToastManager;
import com.daltara.app.utils.network.BaseRequestCode;

public class LosingSweepstakeDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = LosingSweepstakeDialog.class.getSimpleName();
    public static final String PAGE_NAME = "lost_sweepstakes_dialog";


    /**
     * Spins left, decremented once per result in setSpinResult; at zero the spin button turns into
     * a close action.
     */
    private int mNumOfSpins;
    /**
     * Coins won back in this dialog, mirrored into the key_losing_win_back_tmp pref after each
     * result.
     */
    private int mTotalWin;
    /**
     * Coins from the latest result; it picks the wheel angle and is what the win-back dialog
     * shows.
     */
    private int mCoinsWon;
    /**
     * Set by the first onStart, so the pending-coins report there happens at most once per
     * instance.
     */
    private boolean mStarted;

    private final ViewHolder mViewHolder = new ViewHolder();
    private MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sweepstakes state and other calls below need MainActivity, so a different host makes
        // this cast throw.
        mMainActivity = (MainActivity) getActivity();

        View view = LayoutInflater.from(mMainActivity).inflate(R.layout.dialog_losing_sweepstake, container, false);

        ((ITaggable) getActivity()).tagEvent("lost  sweepstakes");
        AccountState state = mMainActivity.getSweepstakesState();
        // Starts from the stored pending total, but the first onStart zeroes both the pref and
        // this field whenever that total is positive.
        mTotalWin = Prefs.getIntProperty(mMainActivity,R.string.key_losing_win_back_tmp);
        mNumOfSpins = state.getSweepstakes().getSpins();

        mViewHolder.spins = (TextView) view.findViewById(R.id.tvdLosingSweepstakeNumOfSpinsValue);
        mViewHolder.roulette = (ImageView )view.findViewById(R.id.ivdLosingSweepstakeRoulette);
        mViewHolder.won = (TextView) view.findViewById(R.id.tvdLosingSweepstakeTotalWinValue);
        mViewHolder.spin = (TextView) view.findViewById(R.id.bdLosingSweepstakeSpin);
        mViewHolder.close = view.findViewById(R.id.btn_close);

        updateView();
        mViewHolder.close.setOnClickListener(this);
        mViewHolder.spin.setOnClickListener(this);
        return view;
    }

    /**
     * Refreshes both counters and turns the spin button back on after onClick disabled it. With no
     * spins left the button reads get_your_coins, and a tap then dismisses instead of spinning.
     */
    public void updateView() {
        mViewHolder.spins.setText(Integer.toString(mNumOfSpins));
        mViewHolder.won.setText(Integer.toString(mTotalWin));
        mViewHolder.spin.setEnabled(true);
        if (mNumOfSpins <= 0) {
            mViewHolder.spin.setText(getString(R.string.get_your_coins));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.createScreenEvent(PAGE_NAME);

        // Reports win-back coins kept from an earlier run, then clears them so they are reported
        // only once. A later start (back from another app) keeps this run's win.
        int coins = Prefs.getIntProperty(mMainActivity, R.string.key_losing_win_back_tmp);
        if (coins > 0 && !mStarted) {

            Toast.makeText(mMainActivity, String.format("%d coins added to your account", coins),
                    Toast.LENGTH_LONG).show();
            Prefs.setIntProperty(mMainActivity, R.string.key_losing_win_back_tmp, 0);
            mTotalWin = 0;
            mViewHolder.won.setText(String.valueOf(mTotalWin));
        }
        mStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the button when a pause cut a spin short, since the cancelled animation never
        // reaches its own updateView.
        updateView();
    }

    /**
     * reset the pending win-back coins in the shared prefs and claim the spin coins
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Zeroed first so a later instance's onStart does not report these coins again.
        Prefs.setIntProperty(mMainActivity, R.string.key_losing_win_back_tmp, 0);
        getBalanceProvider().claim(BalanceProvider.Type.COINS, BalanceProvider.Action.SPIN);
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancelAnimations clears the running flags first, so the end callbacks neither start the
        // result spin nor open the win-back dialog.
        cancelAnimations();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                AnalyticsUtils.createEvent(R.string.category_sweepstakes, PAGE_NAME, "close");
                LosingSweepstakeDialog.this.dismiss();
                break;
            case R.id.bdLosingSweepstakeSpin:
                // Disabled before anything else so a second tap cannot send another request while
                // one is pending; the offline branch and updateView turn it back on.
                mViewHolder.spin.setEnabled(false);
                if (mNumOfSpins > 0) {
                    if (!AppUtils.isInternetAvailable(mMainActivity)) {
                        mViewHolder.spin.setEnabled(true);
                        ToastManager.makeText(mMainActivity, R.string.error_internet_try_later, Toast.LENGTH_LONG).show();
                    } else {
                        // The request and the looping spin start together, and the wheel keeps
                        // turning until setSpinResult limits its repeat count.
                        if (getActivity() instanceof DaltaraActivity) {
                            ((DaltaraActivity) getActivity()).doRequest(BaseRequestCode.SPIN_WHEEL);
                            makeRotationAnimation();
                        }
                    }
                } else {
                    AnalyticsUtils.createEvent(R.string.category_sweepstakes, PAGE_NAME, "get_your_coins");
                    LosingSweepstakeDialog.this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private ObjectAnimator mFirstAnim;
    private ObjectAnimator mSecondAnim;

    private boolean mIsFirstAnimRunning;
    private boolean mIsSecondAnimRunning;

    private AnimationSound mWheelSound;

    private void makeRotationAnimation() {
        // A one-element array lets the listeners below change the duration, because a captured
        // local must be effectively final; 7 * 200 gives 1400 ms per looping turn.
        final int rotation[] = {7 * 200};

        mFirstAnim = ObjectAnimator.ofFloat(mViewHolder.roulette, View.ROTATION, 0, 358);
        mFirstAnim.setInterpolator(new LinearInterpolator());
        // Loops until setSpinResult sets a repeat count of 1.
        mFirstAnim.setRepeatCount(ValueAnimator.INFINITE);

        mFirstAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mWheelSound = new AnimationSound(mMainActivity, R.raw.wheel, false);
                mWheelSound.startsound();
                animation.setDuration(rotation[0]);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // False when cancelAnimations stopped this phase, so a cancelled spin never moves
                // on to the result.
                if (mIsFirstAnimRunning) {
                    float toDegrees = translateWinToPosition();
                    // Starts again from 0°, just past the 358° where each looping turn ends.
                    mSecondAnim = ObjectAnimator.ofFloat(mViewHolder.roulette, View.ROTATION, 0, toDegrees);
                    mSecondAnim.setInterpolator(new DecelerateInterpolator());
                    mSecondAnim.setRepeatCount(0);
                    // Shorter duration for small angles, e.g. 45° gives 360 / 45 = 8, so (9 - 8) *
                    // 200 = 200 ms; 180° gives 1400 ms; 270° gives 360 / 270 = 1, so 1600 ms. A
                    // win with no place on the wheel stays at 0° and takes the shortest, 200 ms.
                    rotation[0] = toDegrees > 0 ? (9 - 360 / (int) toDegrees) * 200 : 200;
                    mSecondAnim.setDuration(rotation[0]);
                    mSecondAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Skipped when cancelAnimations cleared the flag, so a paused dialog
                            // does not open the win-back dialog or refresh the counters.
                            if (mIsSecondAnimRunning) {
                                LosingSweepstakeDialog.this.updateView();
                                showWinDialog();
                                mWheelSound.stopsound();

                            }
                            mIsSecondAnimRunning = false;
                        }
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            // After a cancel, a single plain 358° turn with no listener replaces
                            // the animation, so it finishes without showing a result.
                            mSecondAnim = ObjectAnimator.ofFloat(mViewHolder.roulette, View.ROTATION, 0, 358);
                            mSecondAnim.setRepeatCount(0);
                            mSecondAnim.start();
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    mSecondAnim.start();
                    mIsSecondAnimRunning = true;
                }
                mIsFirstAnimRunning = false;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                // Same replacement as for the result spin: one turn with no listener, so a
                // cancelled loop cannot lead to the result phase.
                mFirstAnim = ObjectAnimator.ofFloat(mViewHolder.roulette, View.ROTATION, 0, 358);
                mFirstAnim.setRepeatCount(0);
                mFirstAnim.start();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mFirstAnim.start();
        mIsFirstAnimRunning = true;
    }

    private void showWinDialog() {
        // Passes only the latest result, not the running total in mTotalWin.
        LosingSweepstakeWinBackDialog winBackDialog = LosingSweepstakeWinBackDialog.getInstance(mCoinsWon);
        // Not cancelable, so it closes only through its own timer or when it is paused.
        winBackDialog.setCancelable(false);
        winBackDialog.show(getActivity().getSupportFragmentManager(), LosingSweepstakeWinBackDialog.TAG);
    }

    //    translate the win into the position of the wheel for the result
    private float translateWinToPosition() {
        float res;
        switch (mCoinsWon) {
            case 10:
                res = 45f;
                break;
            case 20:
                res = 225f;
                break;
            case 30:
                res = 315f;
                break;
            case 40:
                res = 135f;
                break;
            case 50:
                res = 270f;
                break;
            case 60:
                res = 90f;
                break;
            case 80:
                res = 360f;
                break;
            case 100:
                res = 180f;
                break;
            default:
                res = 0f;
        }
        return res;
    }

    /**
     * Must follow makeRotationAnimation, since it uses mFirstAnim. A repeat count of 1 lets the
     * looping turn end, which starts the result spin; the new total goes into the pref so a
     * recreated dialog's onStart can report it, and one spin is used up.
     */
    public void setSpinResult(int res) {
        mCoinsWon = res;
        mFirstAnim.setRepeatCount(1);
        mTotalWin += mCoinsWon;

        AnalyticsUtils.createEvent(R.string.category_sweepstakes, PAGE_NAME, "spin_end", "" + mCoinsWon);
        Prefs.setIntProperty(mMainActivity, R.string.key_losing_win_back_tmp, mTotalWin);
        mNumOfSpins--;
    }

    /**
     * Ends any spin and drops the count to zero, which turns the spin button into get_your_coins.
     */
    public void clearSpins() {
        cancelAnimations();
        mNumOfSpins = 0;
        updateView();
    }

    private static class ViewHolder {
        View close;
        TextView spins;
        ImageView roulette;
        TextView won;
        TextView spin;
    }


    /**
     * Stops at most one animation per call: the first if it is running, otherwise the second. Each
     * running flag is cleared before cancel, since cancel also fires onAnimationEnd and that
     * callback checks the flag.
     */
    public void cancelAnimations() {
        if (mFirstAnim != null && mFirstAnim.isRunning()) {
            mIsFirstAnimRunning = false;
            mFirstAnim.cancel();
        } else if (mSecondAnim != null && mSecondAnim.isRunning()) {
            mIsSecondAnimRunning = false;
            mSecondAnim.setRepeatCount(0);
            mSecondAnim.cancel();
        }
        // Stopped whether or not an animation was running.
        if (mWheelSound != null) {
            mWheelSound.stopsound();
        }
    }
}
