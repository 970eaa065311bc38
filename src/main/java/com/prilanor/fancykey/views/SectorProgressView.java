/*
 * Pie-style progress view that fills its padded bounds with a background circle, then draws a
 * filled sector on top for the current percent. The bounds are computed in onSizeChanged and
 * reused by every draw. The colour, angle and percent setters each redraw and request layout.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilanor.fancykey.R;

public class SectorProgressView extends View {

	private int bgColor;
	private Paint bgPaint;
	private int fgColor;
	private Paint fgPaint;
	private RectF arcBounds;

	private float startAngle;
	private float percent;

	public SectorProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectorProgressView, 0, 0);
		try {
			bgColor = a.getColor(0, 0xFFE5E5E5);
			fgColor = a.getColor(1, 0xFFFF765C);
			percent = a.getFloat(2, 0f);
			// Angles are shifted by 270 because Canvas angles start at 3 o'clock, so a given angle
			// of 0 starts at 12 o'clock; getStartAngle returns the shifted value.
			startAngle = a.getFloat(3, 0f) + 270;
		} finally {
			a.recycle();
		}
		initPaints();
	}

	private void initPaints() {
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);

		fgPaint = new Paint();
		fgPaint.setColor(fgColor);
		fgPaint.setAntiAlias(true);
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float paddingX = getPaddingLeft() + getPaddingRight();
		float paddingY = getPaddingBottom() + getPaddingTop();

		float left = getPaddingLeft();
		float top = getPaddingTop();
		// This reduces to w - paddingRight, so the rect is the content area; a content area that
		// is not square draws an oval.
		float right = w - paddingX + getPaddingLeft();
		float bottom = h - paddingY + getPaddingTop();
		arcBounds = new RectF(left, top, right, bottom);
	}

	@Override protected void onDraw(Canvas canvas) {
		// percent is on a 0 to 100 scale at 3.6 degrees per point, so 25 gives a 90-degree sector;
		// useCenter true fills a wedge back to the centre.
		super.onDraw(canvas);
		// the background circle
		canvas.drawArc(arcBounds, 0, 360, true, bgPaint);
		// the foreground sector
		canvas.drawArc(arcBounds, startAngle, 3.6f * percent, true, fgPaint);
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		bgPaint.setColor(bgColor);
		redraw();
	}

	public int getFgColor() {
		return fgColor;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
		fgPaint.setColor(fgColor);
		redraw();
	}

	private void redraw() {
		invalidate();
		requestLayout();
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle + 270;
		invalidate();
		requestLayout();
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
		requestLayout();
	}
}
