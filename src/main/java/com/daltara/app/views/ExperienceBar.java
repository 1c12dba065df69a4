/*
 * Shows the level text and an experience bar whose fill width is the screen width scaled by
 * currentXp / maxXp, optionally animated. setBar records the target level and remembers the
 * previously shown level. When the bar animates across levels, each animation fills the bar to
 * full width, and the end listener advances mPreviousLevel, shows that level and restarts from
 * zero until the target level is reached. After the final animation it reports the level and bonus
 * to the listener. The layout must contain v_bar and txt_level.
 */
package com.daltara.app.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.utils.Sounds;

public class ExperienceBar extends FrameLayout {

	private int mMaxXp;
	private int mCurrentXp;
	private int mPreviousLevel;
	/**
	 * Starts at 1, so the first setBar treats level 1 as the previous level.
	 */
	private int mLevel = 1;
	private int mBonus;
	private boolean mIsLevelUp;
	private ValueAnimator mAnimator;
	private View mBar;
	private OnLevelUpListener mOnLevelUpListener;
	private Sounds mSounds;

	public interface OnLevelUpListener {

		void onLevelUp(int level, int bonus);
	}

	public void setOnLevelUpListener(OnLevelUpListener onLevelUpListener) {
		mOnLevelUpListener = onLevelUpListener;
	}

	public ExperienceBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			mSounds = Sounds.getInstance(getContext());
		} catch (Exception e) {
		}

		mAnimator = new ValueAnimator();
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				setBarWidth((Integer) valueAnimator.getAnimatedValue());
			}
		});
		mAnimator.setDuration(2500);
		mAnimator.setStartDelay(200);
		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				mSounds.play(R.raw.experience_up);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// mIsLevelUp is only set once the animation for the target level has been started.
				// For levels 1 to 3, the listener therefore fires once, after the third animation,
				// with level 3.
				if (mIsLevelUp) {
					if (mOnLevelUpListener != null) {
						mOnLevelUpListener.onLevelUp(mPreviousLevel, mBonus);
					}
					mIsLevelUp = false;
				}

				// Going from level 1 to 3 runs three animations: full width at 1, full width at 2,
				// then 0 to the XP width at 3; the count then reaches 4 and the chain stops.
				mPreviousLevel++;
				if (mPreviousLevel <= mLevel) {
					setLevel(mPreviousLevel);
					animateBar(mCurrentXp, mMaxXp, true);
					mIsLevelUp = mPreviousLevel == mLevel;
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	public void setBar(int level, int currentXp, int maxXp, int bonus, boolean animate) {
		mCurrentXp = currentXp;
		mMaxXp = maxXp;
		// Saved before mLevel is overwritten, so animateBar can tell whether the bar starts below
		// the target level.
		mPreviousLevel = mLevel;
		mLevel = level;
		mBonus = bonus;
		mBar = findViewById(R.id.v_bar);

		if (animate) {
			animateBar(currentXp, maxXp, false);
		} else {
			setLevel(level);
			// A 1080px screen with currentXp 50 and maxXp 200 gives 1080 * 50 / 200 = 270. maxXp 0
			// gives width 0 instead of dividing by zero.
			int width = (maxXp == 0) ? 0 : this.getScreenWidth() * currentXp / maxXp;
			setBarWidth(width);
		}
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	public void setBar(int level, int currentXp, int maxXp) {
		setBar(level, currentXp, maxXp, 0, false);
	}

	private void setLevel(int level) {
		TextView txtLevel = (TextView) this.findViewById(R.id.txt_level);
		txtLevel.setText(this.getResources().getString(R.string.level_number, level));
	}

	private void setBarWidth(int width) {
		ViewGroup.LayoutParams params = mBar.getLayoutParams();
		params.width = width;
		requestLayout();
	}

	private void animateBar(int currentXp, int maxXp, boolean reset) {

		int baseWidth = this.getScreenWidth();
		// The first animation continues from the bar's current width; chained level-up animations
		// pass reset and start empty.
		int start = reset ? 0 : mBar.getLayoutParams().width;
		int end = (maxXp == 0) ? 0 : baseWidth * currentXp / maxXp;

		// The clone keeps the duration, start delay and both listeners, and the field then refers
		// to the new animator.
		mAnimator = mAnimator.clone();

		// Only the target level animates to the XP width; lower levels fill the whole screen
		// width.
		if (mPreviousLevel == mLevel) {
			mAnimator.setIntValues(start, end);
		} else {
			mAnimator.setIntValues(start, baseWidth);
		}
		mAnimator.start();
	}
}
