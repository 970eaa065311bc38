/*
 * The preview keeps its background in sync with the theme manager while it is attached. It
 * registers on attach and applies the current background at once, then unregisters on detach.
 * switchMode is the only place the mode changes. Each real switch applies the new metrics to the
 * menu bar and the panel, resizes the view, applies the background for the new orientation and
 * notifies the listener. Asking for the orientation already shown changes nothing and fires no
 * callback.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.KeyboardMetrics;
import com.prilanor.fancykey.util.ViewUtils;

/**
 * Keyboard preview that switches between two modes. Portrait uses standard metrics at scale 1,
 * and landscape uses custom metrics scaled by the screen aspect ratio. It starts in portrait.
 */
public class CustomLandscapeKeyboardView extends LinearLayout implements ThemeCallback {
    /**
     * Bound in onFinishInflate. Every later method uses it, so they expect inflation to be
     * finished.
     */
    @BindView(R.id.keyboard_panel)
    KeyboardPanel keyboardPanel;

    @BindView(R.id.menubar)
    MenuBarView menuBarView;

    /**
     * These two values are only compared with mode. Their numbers matter only in that they differ.
     */
    private int landscapeMode = 0;
    private int portraitMode = 1;
    private int mode = portraitMode; //default portrait
    private ModeChangeListener modeChangeListener;

    public CustomLandscapeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Lays out with standard metrics, matching the portrait default held in mode.
        keyboardPanel.setLayoutFromInput(0, KeyboardMetrics.standardMetric(getContext()), true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, getContext());
        // Called straight after registering so the background matches the current theme now,
        // without waiting for the next theme callback.
        onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }


    public void resetPanel() {
        keyboardPanel.clearOverlays();
    }

    @Override
    public void onComplete() {
        Drawable background = ((CustomTheme)ThemeManager.getInstance().getTheme(getContext(), isPortrait()))
                .getBackground(isPortrait());

        if (((BitmapDrawable) background).getBitmap() != null) {
            ViewUtils.setBackground(this, background);
        }
    }

    public void switchMode(boolean isPortrait) {

        if (isPortrait) {

            // The guard makes repeated portrait requests do nothing, so layouts are not rebuilt
            // and the listener is not called again.
            if (mode != portraitMode) {
                mode = portraitMode;
                ViewUtils.setHeight(menuBarView, KeyboardMetrics.standardMetric(getContext()).getToolMenuHeight());
                keyboardPanel.refreshLayouts(KeyboardMetrics.standardMetric(getContext()));
                // Portrait draws the panel at its natural size. The landscape branch uses the
                // screen aspect ratio instead.
                keyboardPanel.setScale(1.0f);
                keyboardPanel.onFinished();
                ViewUtils.setHeight(this, KeyboardMetrics.standardTotalHeight(getContext()));
                // mode was already updated above, so isPortrait() picks the background for the
                // new mode and reports it to the listener.
                ViewUtils.setBackground(this, ((CustomTheme) ThemeManager
                        .getInstance().getTheme(getContext(), isPortrait()))
                        .getBackground(isPortrait()));
                if (modeChangeListener != null)
                    modeChangeListener.onModeChanged(isPortrait());
            }
        } else {
            // The landscape branch runs the same steps in the same order as portrait, but with the
            // custom metrics, the aspect-ratio scale and the scaled total height.
            if (mode != landscapeMode) {
                mode = landscapeMode;
                ViewUtils.setHeight(menuBarView, KeyboardMetrics.customMetric(getContext()).getToolMenuHeight());
                keyboardPanel.refreshLayouts(KeyboardMetrics.customMetric(getContext()));
                keyboardPanel.setScale(KeyboardMetrics.screenAspectRatio(getContext()));
                keyboardPanel.onFinished();
                ViewUtils.setHeight(this, KeyboardMetrics.scaledTotalHeight(getContext()));
                ViewUtils.setBackground(this, ((CustomTheme) ThemeManager
                        .getInstance().getTheme(getContext(), isPortrait()))
                        .getBackground(isPortrait()));
                if (modeChangeListener != null)
                    modeChangeListener.onModeChanged(isPortrait());
            }
        }

    }

    /**
     * True exactly when mode holds portraitMode. Both the background lookup and the listener
     * report depend on it.
     */
    public boolean isPortrait() {

        return mode == portraitMode;
    }

    public void setOnModeChangeListener(ModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    public void setTapEffectShowListener(KeyboardPanel.OnTapEffectShowListener tapEffectShowListener) {
        keyboardPanel.setOnTapEffectShowListener(tapEffectShowListener);
    }

    public interface ModeChangeListener {
        void onModeChanged(boolean isPortrait);
    }
}
