/*
 * A text view that displays text but does not handle touch input itself. It leaves gestures to its
 * parent view. The constructors only forward to TextView.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TipTextView extends TextView {

    public TipTextView(Context context) {
        super(context);
    }

    public TipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TipTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TipTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Delegates unchanged to the default dispatch, which calls onTouchEvent below when no touch
     * listener has consumed the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    // Never consumes touch events itself.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because super.onTouchEvent is skipped, TextView's click, long-click and selection
        // handling never run from touches. Returning false on the down event also means the rest
        // of that gesture is not delivered here.
        return false;
    }
}
