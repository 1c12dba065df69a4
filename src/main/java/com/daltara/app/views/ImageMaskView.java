/*
 * Draws its bitmap drawable under a mask in place of the ImageView's normal drawing, since
 * super.onDraw is never called. The mask bitmap loads once from next_photo_mask. Each draw clears
 * the area above a bottom strip, tiles the mask across that strip with a clearing paint, then
 * draws the image with DST_OVER so it goes beneath what is already on the canvas.
 */
package com.daltara.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltara.app.R;

public class ImageMaskView extends ImageView {

	private final Paint mMaskPaint = new Paint();
	private final Paint mImagePaint;
	private final Bitmap mMask;

	public ImageMaskView(Context context) {
		this(context, null);
	}

	public ImageMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mImagePaint = new Paint();
		mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

		// The drawable must be a BitmapDrawable; the cast fails otherwise.
		mMask = ((BitmapDrawable) getResources().getDrawable(R.drawable.next_photo_mask)).getBitmap();
	}


	@Override
	public void onDraw(Canvas canvas) {
		if (mMask == null) {
			return;
		}

		Drawable drawable = this.getDrawable();
		// Skips drawing until there is a drawable and the view has a non-zero size.
		if (drawable == null || this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}

		canvas.save();
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() - mMask.getHeight(), mMaskPaint);
		// The mask repeats every mask width along the bottom strip, so a 500px canvas with a 200px
		// mask draws at x = 0, 200 and 400.
		for (int x = 0; x < canvas.getWidth(); x += mMask.getWidth()) {
			canvas.drawBitmap(mMask, x, canvas.getHeight() - mMask.getHeight(), mMaskPaint);
		}

		// The drawable must be a BitmapDrawable. Its bitmap is bottom-aligned at its own pixel
		// size and is not scaled to the view.
		Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
		canvas.drawBitmap(fullSizeBitmap, 0, canvas.getHeight() - fullSizeBitmap.getHeight(), mImagePaint);

		canvas.restore();
	}
}
