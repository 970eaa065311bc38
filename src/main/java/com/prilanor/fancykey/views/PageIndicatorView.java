/*
 * Draws a row of equally spaced idle dots, one per page, with one larger active dot over them
 * whose position slides between dots as a swipe moves. Page count, current index and swipe offset
 * arrive through the single setters or all at once through setPageState, and each change schedules
 * a redraw. onMeasure and onDraw both use getContentWidth, so the wrap-content width and the
 * horizontal centring rely on the same dot spacing.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.prilanor.fancykey.R;

public final class PageIndicatorView extends View {

	private int pageCount;
	private int currentPageIndex;
	/**
	 * Fraction of the way from the current page toward the next one; onDraw moves the active dot
	 * by this many dot spacings, so 0.5 puts it halfway to the next dot.
	 */
	private float pageOffset;

	private final Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int activeColor;
	private int idleColor;
	private int idleRadius;
	private int activeRadius;
	private int innerPadding;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Styleable indices 0 to 4 are read into idle colour, active colour, idle radius, active
		// radius and inner padding; the dimension defaults are raw pixels.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
		try {
			activeColor = array.getColor(1, Color.RED);
			idleColor = array.getColor(0, Color.WHITE);
			idleRadius = array.getDimensionPixelSize(2, 14);
			activeRadius = array.getDimensionPixelSize(3, 18);
			innerPadding = array.getDimensionPixelSize(4, 28);
		} finally {
			array.recycle();
		}
		idlePaint.setColor(idleColor);
		idlePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(activeColor);
		activePaint.setStyle(Paint.Style.FILL);
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		invalidate();
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
		invalidate();
	}

	public float getPageOffset() {
		return pageOffset;
	}

	public void setPageOffset(float pageOffset) {
		this.pageOffset = pageOffset;
		invalidate();
	}

	public int getActiveColor() {
		return activeColor;
	}

	public void setActiveColor(int color) {
		this.activeColor = color;
		activePaint.setColor(color);
		invalidate();
	}

	public int getIdleColor() {
		return idleColor;
	}

	public void setIdleColor(int color) {
		this.idleColor = color;
		idlePaint.setColor(color);
		invalidate();
	}

	public int getIdleRadius() {
		return idleRadius;
	}

	public void setIdleRadius(int radius) {
		this.idleRadius = radius;
		invalidate();
	}

	public int getInnerPadding() {
		return innerPadding;
	}

	public void setInnerPadding(int innerPadding) {
		this.innerPadding = innerPadding;
		invalidate();
	}

	public int getActiveRadius() {
		return activeRadius;
	}

	public void setActiveRadius(int activeRadius) {
		this.activeRadius = activeRadius;
	}

	/**
	 * 刷新视图
	 *
	 * @param pageCount     页数
	 * @param pageIndex     当前页
	 * @param translateProg 转场过渡
	 */
	public void setPageState(int pageCount, int pageIndex, float translateProg) {
		// The measured width follows the page count.
		if (pageCount != this.pageCount) {
			requestLayout();
		}
		this.pageCount = pageCount;
		this.currentPageIndex = pageIndex;
		this.pageOffset = translateProg;
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pages, or an index at or past the count, nothing is drawn, so a stale index
		// after the count shrinks hides the indicator instead of placing the active dot outside
		// the row.
		if (pageCount == 0 || currentPageIndex >= pageCount) {
			return;
		}
		// 在视图正中央绘制
		final int w = getWidth() - getPaddingLeft() - getPaddingRight();
		final int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Centres the dot row horizontally in the content area and puts the y axis at its
		// mid-height. Example with defaults and 3 pages: content width 3*28 + 2*28 = 140, so the
		// row starts 70 px left of centre.
		canvas.translate(getPaddingLeft() + w / 2 - getContentWidth() / 2, getPaddingTop() + h / 2);
		// Distance between the left edges of neighbouring dots; with the defaults 2*14 + 28 = 56
		// px.
		final int offset = 2 * idleRadius + innerPadding;
		for (int i = 0; i < pageCount; ++i) {
			// The y origin is already at mid-height, so every dot sits on y = 0 and dot i is
			// centred at offset*i + idleRadius.
			canvas.drawCircle(offset * i + idleRadius, 0, idleRadius, idlePaint);
		}
		// Left edge of the active dot's slot: index 1 with pageOffset 0.5 and default spacing
		// gives 56 + 28 = 84, centred at 98 px. It shares the idle dots' centre line, so a larger
		// active radius reaches past the row's ends.
		float activeLeft = currentPageIndex * offset + offset * pageOffset;
		canvas.drawCircle(activeLeft + idleRadius, 0, activeRadius, activePaint);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		final int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		switch (wMode) {
			case MeasureSpec.EXACTLY: {
				break;
			}
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.AT_MOST:
			default: {
				// Wrap-content width is the dot row plus padding plus the amount the active dot
				// can overhang at the two ends; with defaults (18 - 14) * 2 adds 8 px. An EXACTLY
				// spec keeps the given size.
				w = getContentWidth()
						+ getPaddingLeft() + getPaddingRight()
						+ (activeRadius > idleRadius ? (activeRadius - idleRadius) * 2 : 0);
				if (wMode == MeasureSpec.AT_MOST) {
					w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
				}
				break;
			}
		}
		switch (hMode) {
			case MeasureSpec.EXACTLY: {
				break;
			}
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.AT_MOST:
			default: {
				// Height fits the larger radius, 2*18 = 36 px with defaults, plus vertical
				// padding, clamped to the limit under AT_MOST.
				h = idleRadius > activeRadius ? idleRadius * 2 : activeRadius * 2;
				h = getPaddingTop() + getPaddingBottom() + h;
				if (hMode == MeasureSpec.AT_MOST) {
					h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
				}
				break;
			}
		}
		setMeasuredDimension(w, h);
	}

	private int getContentWidth() {
		// Width covered by the idle dots alone: pageCount diameters plus pageCount - 1 gaps.
		return pageCount * 2 * idleRadius + (pageCount - 1) * innerPadding;
	}
}
