/*
 * Draws a dashed quadratic curve and reveals it by degrees. setStartPoint and setEndPoint convert
 * global coordinates into the view's own coordinates, build the path and measure its length.
 * setPhase gives a clearing mask paint a dash covering part of that length and redraws. onDraw
 * strokes the dashed path, then the mask, on an offscreen layer. setStartPoint must come before
 * setEndPoint, and setPhase only works once the length has been measured.
 */
package com.daltara.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.daltara.app.R;

public class PathView extends View {

	private Paint mPathPaint;
	private Paint mMaskPaint;
	float mPathLength;
	Path mPath;

	public PathView(Context context) {
		this(context, null);
	}

	public PathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initialize();
	}

	public void initialize() {
		Resources res = this.getResources();
		// Dimension values are read as whole pixels, so the stroke and the mask have the same
		// width.
		float strokeWidth = res.getDimensionPixelSize(R.dimen.path_stroke_width);

		float strokeDash = res.getDimensionPixelSize(R.dimen.path_stroke_dash);
		float strokeGap = res.getDimensionPixelSize(R.dimen.path_stroke_gap);

		mMaskPaint = new Paint();
		mMaskPaint.setStrokeWidth(strokeWidth);
		mMaskPaint.setColor(Color.BLACK);
		mMaskPaint.setStyle(Paint.Style.STROKE);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mMaskPaint.setAntiAlias(true);

		mPathPaint = new Paint();
		mPathPaint.setColor(Color.WHITE);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(strokeWidth);
		// One dash of strokeDash pixels followed by a gap of strokeGap pixels, repeating from the
		// path's start.
		mPathPaint.setPathEffect(new DashPathEffect(new float[]{strokeDash, strokeGap}, 0));
		mPathPaint.setAntiAlias(true);

		mPath = new Path();
	}

	public void setStartPoint(int x, int y) {

		Rect topLeft = new Rect();
		// The view's visible rectangle in global coordinates; subtracting its left and top moves
		// the given points into this view's drawing space.
		this.getGlobalVisibleRect(topLeft);

		mPath.moveTo(x - topLeft.left, y - topLeft.top);
	}

	public void setEndPoint(int controlX, int controlY, int x, int y) {

		Rect topLeft = new Rect();
		this.getGlobalVisibleRect(topLeft);

		mPath.quadTo(controlX - topLeft.left, controlY - topLeft.top, x - topLeft.left, y - topLeft.top);

		PathMeasure pathMeasure = new PathMeasure(mPath, false);
		// mPath is never reset, so a second start/end pair appends to the same path and the length
		// covers every segment.
		mPathLength = pathMeasure.getLength();
	}

	public void setPhase(float phase) {
		mMaskPaint.setPathEffect(createPathEffect(mPathLength, phase, 0.0f));
		this.invalidate();
	}

	/**
	 * One dash and one gap, each as long as the whole path. Phase 0 makes the mask cover, and
	 * clear, the whole path; phase 1 leaves only the gap, so the path is fully visible. With
	 * length 300 and phase 0.25, the offset is 75: the mask clears the first 225 and the last 75
	 * show. Math.max with offset 0 clamps negative phases to 0.
	 */
	private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
		return new DashPathEffect(new float[]{pathLength, pathLength},
				Math.max(phase * pathLength, offset));
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Draw the dashed path, then clear the masked part of it, on an offscreen layer
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

		canvas.drawPath(mPath, mPathPaint);
		// CLEAR erases only the layer's pixels under the mask stroke, and restoreToCount then
		// composites the remaining dashes onto the view.
		canvas.drawPath(mPath, mMaskPaint);

		canvas.restoreToCount(saveCount);
	}
}
