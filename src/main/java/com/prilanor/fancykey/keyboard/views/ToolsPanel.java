/*
 * Hosts a two-tab tools panel that switches between a selector view and a clipboard view inside
 * one frame. Each tab's content view is created the first time that tab is shown; after that it is
 * only hidden or shown, so its state survives tab switches. The visible indicator marks the
 * selected tab, and applyTheme reads it to color the buttons. This works both at first setup and
 * for theme changes delivered while the panel is attached.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.views.clipboard.ClipboardView;
import com.prilanor.fancykey.keyboard.views.selector.SelectorView;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ColorUtils;
import com.rey.material.widget.Button;

public class ToolsPanel extends FrameLayout
        implements View.OnClickListener, ThemeCallback {
    @BindView(R.id.tab_selector)
    Button selectorBtn;
    @BindView(R.id.tab_clipboard)
    Button clipboardBtn;
    @BindView(R.id.indicator_selector)
    View selectorInd;
    @BindView(R.id.indicator_clipboard)
    View clipboardInd;
    private ViewGroup container;
    @BindView(R.id.fl_tools)
    FrameLayout frameLayout;

    private SelectorView selectorView;
    private ClipboardView clipboardView;
    private int selectedTextColor;
    private int unselectedTextColor;

    public ToolsPanel(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attach set to true returns this panel as the root, so the binding fills
        // this panel's own fields.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_tools, this, true);
        ButterKnife.bind(container);
        selectorBtn.setOnClickListener(this);
        clipboardBtn.setOnClickListener(this);

        // Theme colors must be loaded before showSelectorTab, which paints the buttons with them;
        // until then they are zero.
        applyTheme();

        showSelectorTab();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    private void showSelectorTab() {
        resetTabs();

        if (selectorView == null) {
            selectorView = new SelectorView(getContext());
            // Created once and kept in the frame; later visits only change its visibility.
            frameLayout.addView(selectorView);
        }
        selectorView.setVisibility(VISIBLE);
        selectorInd.setVisibility(VISIBLE);
        selectorBtn.setTextColor(selectedTextColor);
        clipboardBtn.setTextColor(unselectedTextColor);
    }

    private void showClipboardTab() {
        resetTabs();

        if (clipboardView == null) {
            clipboardView = new ClipboardView(getContext());
            frameLayout.addView(clipboardView);
        }
        clipboardView.setVisibility(VISIBLE);
        clipboardInd.setVisibility(VISIBLE);
        selectorBtn.setTextColor(unselectedTextColor);
        clipboardBtn.setTextColor(selectedTextColor);

        // Logged each time the clipboard tab is shown, including a tap on a clipboard tab that is
        // already open.
        EventTracker.getInstance().logEnterClipboard();
    }

    private void resetTabs() {
        if (selectorView != null) {
            selectorView.setVisibility(GONE);
        }
        if (clipboardView != null) {
            clipboardView.setVisibility(GONE);
        }
        // Indicators become INVISIBLE rather than GONE, so the tab row keeps its layout while the
        // selected one is switched on.
        clipboardInd.setVisibility(INVISIBLE);
        selectorInd.setVisibility(INVISIBLE);
    }

    private void applyTheme() {
        Theme theme = ThemeManager.getInstance().getTheme(getContext());
        int color = theme.getColor("SegmentControl_Bg_Color_Key");
        selectorBtn.setBackgroundColor(color);
        clipboardBtn.setBackgroundColor(color);

        selectedTextColor = theme.getColor("SegmentControl_Text_Color_Key");
        // The unselected color is the selected color passed through ColorUtils.adjustAlpha with
        // 0.5.
        unselectedTextColor = ColorUtils.adjustAlpha(selectedTextColor, 0.5f);
        int col = theme.getColor("SegmentControl_Indicator_Color_Key");
        selectorInd.setBackgroundColor(col);
        clipboardInd.setBackgroundColor(col);
        // Indicator visibility is the only record of the selected tab, so it decides each button's
        // color here.
        setTabTextColor(selectorBtn, selectorInd.getVisibility() == View.VISIBLE);
        setTabTextColor(clipboardBtn, clipboardInd.getVisibility() == View.VISIBLE);
    }

    private void setTabTextColor(Button button, boolean selected) {
        int color = selected ? selectedTextColor : unselectedTextColor;
        button.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two tab buttons are ignored.
        switch (v.getId()) {
            case R.id.tab_selector:
                showSelectorTab();
                break;
            case R.id.tab_clipboard:
                showClipboardTab();
                break;
        }
    }

    @Override
    public void onComplete() {
        applyTheme();
    }
}
