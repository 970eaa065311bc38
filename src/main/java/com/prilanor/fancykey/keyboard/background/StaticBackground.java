/*
 * Sets the keyboard background as a drawable on a container view, not on a surface. Showing the
 * normal background picks the theme's effect background when the theme supports one, and otherwise
 * its plain image. Below API level 17, neither show method changes anything. Animation works
 * through Android's Animatable interface on whatever drawable the container currently holds, and a
 * ParticleDrawable has its effect switched on or off from user settings.
 */
package com.prilanor.fancykey.keyboard.background;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;

import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.keyboard.Metric;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.particle.ParticleDrawable;
import com.prilanor.fancykey.themes.Theme;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.util.ViewUtils;

public class StaticBackground implements BackgroundController {

  private Theme theme;
  private final InputView inputView;
  private final ViewGroup container;
  private Context context;

  public StaticBackground(InputView inputView, ViewGroup container, Context context) {
    this.inputView = inputView;
    this.container = container;
    this.context = context;
    loadTheme();
  }

  @Override
  public void showBackground() {
    // Below API 17 the container keeps its current background.
    if (Build.VERSION.SDK_INT >= 17) {
      if (theme.supportBgEffect()) {
        setEffectBackground();
      } else {
        //一些主题是不支持背景效果的  所以要秀回一个图片
        setPlainBackground();
      }
    }
  }

  private void setPlainBackground() {
    ViewUtils.setBackground(container, theme.getBackground());
  }

  private void setEffectBackground() {
    Drawable background = theme.getBgEffectBackground();
    ViewUtils.setBackground(container, background);

    // This is the same condition that DynamicBackground checks before starting its animation.
    boolean effectEnabled =
        UserSettings.getInstance().isBackgroundEffectAllowed() && !UserSettings.getInstance()
            .isBatterySaveMode();

    // Other drawable types get no flag and are shown the same way whatever the settings say.
    if (background instanceof ParticleDrawable) {
      ((ParticleDrawable) background).setEffectEnabled(effectEnabled);
    }
  }

  @Override
  public void showBlurredBackground() {
    if (Build.VERSION.SDK_INT >= 17) {
      ViewUtils.setBackground(container, theme.getBlurredBackground());
    }
  }

  public void loadTheme() {
    // Only refreshes the theme reference; the container keeps its old drawable until a show method
    // runs again.
    theme = ThemeManager.getInstance().getTheme(context);
  }

  /**
   * Change the keyboard height . After keyboard layout changed, resizing of background are needed.
   */
  @Override
  public void applyMetric(Metric metric) {
    // Mirrors the dynamic variant, with the container sized in place of the surface.
    ViewUtils.setHeight(container, metric.getImeBackgroundHeight());
    ViewUtils.setHeight(inputView.getImeBackground(), metric.getImeBackgroundHeight());
    ViewUtils.setHeight(inputView.getIme(), metric.getInputMethodHeight());
  }

  @Override
  public void show() {

  }

  @Override
  public void startAnimation() {
    Drawable background = container.getBackground();
    // Only Animatable backgrounds animate. The isRunning check keeps a running animation from
    // being restarted.
    if (background instanceof Animatable) {
      Animatable animatedD = (Animatable) background;
      if (!animatedD.isRunning()) {
        animatedD.start();
      }
    }
  }

  @Override
  public void hide() {
    Drawable background = container.getBackground();
    // Stops the animation but leaves the drawable and the container's visibility unchanged.
    if (background instanceof Animatable) {
      ((Animatable) background).stop();
    }
  }

  @Override
  public void detach() {

  }
}
