/*
 * Drives an AnimationView as the keyboard background. It loads the current theme's background,
 * item drawable and optional animation config into the view, then maps each controller operation
 * onto view calls. Drawing either background and hiding both reset the view first, which stops and
 * joins its render thread and zeroes the rotation. Rendering then resumes only through
 * startAnimation, and only while user settings allow background effects and battery save mode is
 * off.
 */
package com.prilanor.fancykey.keyboard.background;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ViewUtils;

/**
 * Background whose theme item is animated on an {@link AnimationView}.
 */
public class DynamicBackground implements BackgroundController {

  private Theme theme;
  private final InputView inputView;
  private AnimationView surface;
  private Context context;

  public DynamicBackground(InputView inputView, AnimationView surface, Context context) {
    this.inputView = inputView;
    this.surface = surface;
    this.context = context;

    surface.setTag(getClass().getName());
    loadTheme();
  }

  @Override
  public void showBackground() {
    // Resetting first stops the render thread from drawing while the drawable changes, and
    // restarts the item at angle 0.
    surface.reset();
    surface.setBgDrawable(theme.getBackground());
    surface.redraw();
  }

  @Override
  public void showBlurredBackground() {

    surface.reset();
    surface.setBgDrawable(theme.getBlurredBackground());
    // Only the blurred background is drawn; the item is left out in this state.
    surface.redrawBackground();
  }

  public void loadTheme() {
    theme = ThemeManager.getInstance().getTheme(context);
    AnimationConfig config = theme.getDynamicConfig();
    // A theme without a config keeps the config the view already has, which is the default preset
    // at first.
    if (config != null) {
      surface.setConfig(config);
    }
    Drawable itemDrawable = theme.getDynamicItemDrawable();

    surface.setItemDrawable(itemDrawable);
    // The newly loaded drawables are animated only after the next startAnimation. This call does
    // not wait for the thread to end.
    surface.stopRendering();
  }

  /**
   * Change the keyboard height . After keyboard layout changed, resizing of background are needed.
   */
  @Override
  public void applyMetric(Metric metric) {
    // The surface and the IME background get the same height, so the animation covers the whole
    // background area.
    ViewUtils.setHeight(surface, metric.getImeBackgroundHeight());
    ViewUtils.setHeight(inputView.getImeBackground(), metric.getImeBackgroundHeight());
    ViewUtils.setHeight(inputView.getIme(), metric.getInputMethodHeight());
  }

  @Override
  public void show() {
    surface.onRelease();
    surface.setVisibility(View.VISIBLE);
  }

  @Override
  public void startAnimation() {
    // Both conditions must hold; otherwise the item stays on its last drawn frame.
    if (UserSettings.getInstance().isBackgroundEffectAllowed() && !UserSettings.getInstance()
        .isBatterySaveMode()) {
      surface.startRendering();
    }
  }

  @Override
  public void hide() {
    surface.reset();
    surface.setVisibility(View.GONE);
  }

  @Override
  public void detach() {
    // Removes the view only when it is attached, casting the parent to ViewGroup.
    if (surface.getParent() != null) {
      ((ViewGroup) surface.getParent()).removeView(surface);
    }
  }
}
