/*
 * Checkable icon view that draws one glyph from a bundled icon font, using the checked or
 * unchecked glyph string by state, and crosses the icon out with a diagonal line when not
 * clickable. Touch handling depends on the mode attribute: arrow mode ignores touches, and the
 * other modes toggle the checked state and run the click listener. The icon font is loaded once
 * into a static field that all instances share.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.prilanor.fancykey.R;

public class SettingIconView extends View implements Checkable {

	private String checkedText;
	private String uncheckedText;
	private int mode;
	private Paint paint;
	private static Typeface iconTypeface = null;
	private boolean checked;
	private boolean clickable = true;
	private int color;
	private Path clipPath;

	public SettingIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SettingIconView, defStyle, 0);
		try {
			mode = ta.getInt(0, SIG_MODE_SWITCH_BUTTON);
			checkedText = ta.getString(1);
			uncheckedText = ta.getString(2);
			if (iconTypeface == null) {
				iconTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/fancykey-android.ttf");
			}
		} finally {
			ta.recycle();
		}
		init();
	}

	public SettingIconView(Context context) {
		this(context, null);
	}

	private void init() {
		checked = false;
		color = Color.WHITE;
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		clipPath = new Path();
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			clipPath.reset();
			// The clip circle is rebuilt only when the bounds change; its radius is half the
			// width, so it fits a square view.
			clipPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CCW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		super.onDraw(canvas);
		String text;
		if (checked) {
			text = checkedText;
		} else {
			text = uncheckedText;
		}
		if (text == null) {
			return;
		}
		// Full colour alpha only when checked and clickable; every other state draws at half
		// alpha, so 255 becomes 127.
		int alpha = (checked && clickable) ? Color.alpha(color) : Color.alpha(color) / 2;
		paint.setTextSize(getWidth());
		paint.setTypeface(iconTypeface);
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(getWidth() / 35);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Text size equals the view width, and the baseline sits one descent above the bottom, so
		// the glyph's lowest point reaches the bottom edge.
		canvas.drawText(text, 0, getHeight() - fm.descent, paint);
		if (!clickable) {
			// The clip comes after the glyph is drawn, so it trims only the cross-out line to the
			// circle.
			canvas.clipPath(clipPath);
			canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	public void setIconTexts(String checkedText, String uncheckedText) {
		this.checkedText = checkedText;
		this.uncheckedText = uncheckedText;
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == SIG_MODE_ARROW) {
			return false;
		}
		// A view that is not clickable consumes every touch without changing state.
		if (!clickable) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// In switch mode the state flips on down and flips back on up or cancel, so after
				// a full tap the state is as before while the listener still runs; other non-arrow
				// modes flip only on up.
				if (mode == SIG_MODE_SWITCH_BUTTON) {
					toggle();
				}
				return true;
			case MotionEvent.ACTION_UP:
				toggle();
				if (hasOnClickListeners()) {
					callOnClick();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mode == SIG_MODE_SWITCH_BUTTON) {
					toggle();
				}
				break;
			default:
				return true;
		}
		return false;
	}

	public static final int SIG_MODE_SWITCH_BUTTON = 1;
	public static final int SIG_MODE_ARROW = 2;

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

}
