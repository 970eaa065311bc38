/*
 * Hosts the keyboard preview for the customization screen. Once inflated, it binds its keyboard
 * panel and menu bar and lays the panel out with the standard metric. While attached to a window,
 * it listens to the theme manager and paints its background from the current custom theme, both at
 * once and on each theme callback.
 */
package com.prilanor.fancykey.activity.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ViewUtils;

public class CustomKeyboardView extends LinearLayout implements ThemeCallback {
    @BindView(R.id.keyboard_panel)
    KeyboardPanel keyboardPanel;
    @BindView(R.id.menubar)
    MenuBarView menuBarView;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first because the next line dereferences keyboardPanel.
        ButterKnife.bind(this);
        keyboardPanel.setLayout(0, Metric.standardMetric(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // Applies the current theme immediately instead of waiting for the next theme callback.
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    public void refreshPanel() {
        keyboardPanel.clearOverlays();
    }

    @Override
    public void onComplete() {
        // The cast fails if the theme manager returns anything other than a CustomTheme.
        ViewUtils.setBackground(this, ((CustomTheme) ThemeManager.getInstance().getTheme(getContext())).getBackground());
    }
}
