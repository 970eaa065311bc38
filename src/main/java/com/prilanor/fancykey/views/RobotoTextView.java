/*
 * TextView whose typeface comes from a styled enum attribute and whose drawn text can be moved
 * down by a styled pixel offset.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilanor.fancykey.R;

public class RobotoTextView extends TextView {


	private int verticalOffset;

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext()
				.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
		// Values 0, 1 and 2 pick black, medium and regular sans-serif; a missing attribute or any
		// other value falls back to medium.
		int typefaceValue = a.getInt(0, 1);
		switch (typefaceValue) {
			case 0:
				setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
				break;
			case 1:
				setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				break;
			case 2:
				setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
				break;
			default:
				setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				break;
		}

		verticalOffset = a.getDimensionPixelSize(1, 0);
		a.recycle();
	}

	@Override protected void onDraw(Canvas canvas) {
		// Translating before super.onDraw moves only the drawn text, not the measured size, so a
		// large offset can push text past the bottom edge.
		canvas.translate(0, verticalOffset);
		super.onDraw(canvas);
	}
}
