/*
 * Positions an arrow image and the child lyt_popup below an anchor view, and reports touches that
 * fall outside lyt_popup. The arrow drawable and its padding come from XML attributes. setAnchor
 * creates the arrow once and moves both views on every call. The touch handler returns false, so
 * touches are never consumed here.
 */
package com.daltara.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltara.app.R;

public class PopupLayout extends FrameLayout implements View.OnTouchListener {

	private final int mArrow;
	private final int mArrowPadding;
	private ImageView mArrowView;
	private OnTouchOutsideListener mOnTouchOutsideListener;

	public interface OnTouchOutsideListener {
		void onTouchOutside();
	}

	public PopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupLayout, 0, 0);
		// Both attributes default to 0 when absent: no drawable id and no padding.
		mArrow = a.getResourceId(R.styleable.PopupLayout_popupArrow, 0);
		mArrowPadding = a.getDimensionPixelSize(R.styleable.PopupLayout_popupArrowPadding, 0);
		a.recycle();
		this.setOnTouchListener(this);
	}

	public void setAnchor(View anchor) {
		int[] location = {0, 0};
		anchor.getLocationOnScreen(location);

		Rect windowRect = new Rect();
		anchor.getWindowVisibleDisplayFrame(windowRect);

		// The arrow view is created on the first setAnchor only and reused on later calls.
		if (mArrowView == null) {
			mArrowView = new ImageView(this.getContext());
			mArrowView.setImageResource(mArrow);

			FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(mArrowView, params);
		}

		// The arrow is centred under the anchor, whose width holds its padding. An anchor at x=100
		// that is 200 wide, and a 40px arrow, gives x=180. Subtracting the visible frame's top
		// converts screen y into window y.
		final int anchorWidth = anchor.getWidth();
		final Point popupArrowUp = new Point(
			anchorWidth / 2 + location[0] - mArrowView.getDrawable().getIntrinsicWidth() / 2,
			anchor.getHeight() + location[1] - windowRect.top + mArrowPadding
		);

		mArrowView.setX(popupArrowUp.x);
		mArrowView.setY(popupArrowUp.y);

		final View contentView = this.findViewById(R.id.lyt_popup);
		// The content's top edge sits at the arrow's bottom, pulled up by its own top padding:
		// arrow y 300, arrow height 20 and padding 10 give y 310.
		contentView.setY(
			popupArrowUp.y - contentView.getPaddingTop() + mArrowView.getDrawable().getIntrinsicHeight()
		);
	}

	public void setOnTouchOutsideListener(OnTouchOutsideListener listener) {
		mOnTouchOutsideListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final Rect bounds = new Rect();
		final View contentView = this.findViewById(R.id.lyt_popup);
		contentView.getHitRect(bounds);
		// The hit rectangle is in this layout's coordinates, matching the event coordinates from
		// its own listener. The callback runs for every outside event, including moves and
		// releases, not only the first press.
		if (!bounds.contains((int) event.getX(), (int) event.getY()) && mOnTouchOutsideListener != null) {
			mOnTouchOutsideListener.onTouchOutside();
		}
		return false;
	}

}
