package com.prilanor.fancykey.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings row: the title from android:text on the left and a switch on the right. A tap
 * anywhere on the row flips the switch, and every change made by the user or by setChecked is
 * reported to the listener; setCheckedWithoutCallback changes it silently.
 */
public class SettingViewSwitchItem extends LinearLayout {

    private final TextView titleView;
    private final Switch switchView;
    private OnCheckedChangeListener listener;
    private boolean notifyListener = true;

    public SettingViewSwitchItem(Context context) {
        this(context, null);
    }

    public SettingViewSwitchItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingViewSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int horizontal = dp(16);
        int vertical = dp(12);
        setPadding(horizontal, vertical, horizontal, vertical);

        CharSequence text = null;
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text}, defStyle, 0);
        try {
            text = ta.getText(0);
        } finally {
            ta.recycle();
        }

        titleView = new TextView(context);
        titleView.setText(text);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notifyListener && listener != null) {
                    listener.onCheckedChanged(SettingViewSwitchItem.this, isChecked);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView.toggle();
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public CharSequence getText() {
        return titleView.getText();
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Sets the state without telling the listener, for showing stored values.
     */
    public void setCheckedWithoutCallback(boolean checked) {
        notifyListener = false;
        try {
            switchView.setChecked(checked);
        } finally {
            notifyListener = true;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    /**
     * The row takes no focus in touch mode; asking for focus still scrolls it into view, which
     * is what the settings screens use it for.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        requestRectangleOnScreen(new Rect(0, 0, getWidth(), getHeight()));
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SettingViewSwitchItem view, boolean isChecked);
    }
}
