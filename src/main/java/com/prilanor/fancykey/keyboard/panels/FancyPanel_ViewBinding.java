/*
 * Wires a FancyPanel to its inflated layout. The constructor looks up each required view by id,
 * fills the panel's bound fields and its label and button arrays, and gives the recommendation
 * image and all seven buttons a debouncing click listener that forwards to the panel's onClick.
 * Those eight views are kept here so their listeners can be removed later. unbind reverses both
 * steps by setting the panel's fields to null, removing every listener and dropping the target,
 * and it may run only once.
 */
package com.prilanor.fancykey.keyboard.panels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

public class FancyPanel_ViewBinding<T extends FancyPanel> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listeners, because unbind sets the panel's
   * btnSettings array to null before it reaches them.
   */
  private View recommendThemeView;
  private View themeButtonView;
  private View fontButtonView;
  private View emojiStyleButtonView;
  private View shareButtonView;
  private View languageButtonView;
  private View settingButtonView;
  private View resizeButtonView;

  @UiThread
  public FancyPanel_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description when its id is missing from the
    // layout, so a layout lacking any of these views cannot be bound.
    view = Utils.findRequiredView(source, R.id.iv_recommend_theme, "field 'recommendTheme' and method 'onClick'");
    target.recommendTheme = Utils.castView(view, R.id.iv_recommend_theme, "field 'recommendTheme'", SimpleDraweeView.class);
    recommendThemeView = view;
    // Debouncing drops a click that follows another one too quickly, so a double tap reaches
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvRecommendTheme = Utils.findRequiredViewAsType(source, R.id.tv_recommend_theme, "field 'tvRecommendTheme'", TextView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", FrameLayout.class);
    target.adWrap = Utils.findRequiredViewAsType(source, R.id.ad_wrap, "field 'adWrap'", LinearLayout.class);
    target.holder = Utils.findRequiredViewAsType(source, R.id.place_holder, "field 'holder'", LinearLayout.class);
    // Each button is found here for its listener and again below for the btnSettings array; both
    // lookups return the same view.
    view = Utils.findRequiredView(source, R.id.btn_theme, "method 'onClick'");
    themeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font, "method 'onClick'");
    fontButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_emoji_style, "method 'onClick'");
    emojiStyleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_language, "method 'onClick'");
    languageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onClick'");
    settingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_resize, "method 'onClick'");
    resizeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    // The array order fixes the indexes the panel sees. Labels 0 to 6 pair with the buttons in
    // btnSettings, and index 7 is the recommendation label, the same view as tvRecommendTheme.
    target.tvLabels = Utils.arrayOf(new TextView[] {
        Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_font, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_emoji_style, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_languages, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_adv_setting, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_resize, "field 'tvLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_recommend_theme, "field 'tvLabels'", TextView.class)
    });
    target.btnSettings = Utils.arrayOf(new TextView[] {
        Utils.findRequiredViewAsType(source, R.id.btn_theme, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_font, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_emoji_style, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_language, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'btnSettings'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.btn_resize, "field 'btnSettings'", TextView.class)
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recommendTheme = null;
    target.tvRecommendTheme = null;
    target.adContainer = null;
    target.adWrap = null;
    target.holder = null;
    target.tvLabels = null;
    target.btnSettings = null;

    // Every stored view is non-null here because the constructor set all eight of them.
    recommendThemeView.setOnClickListener(null);
    recommendThemeView = null;
    themeButtonView.setOnClickListener(null);
    themeButtonView = null;
    fontButtonView.setOnClickListener(null);
    fontButtonView = null;
    emojiStyleButtonView.setOnClickListener(null);
    emojiStyleButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    languageButtonView.setOnClickListener(null);
    languageButtonView = null;
    settingButtonView.setOnClickListener(null);
    settingButtonView = null;
    resizeButtonView.setOnClickListener(null);
    resizeButtonView = null;

    this.target = null;
  }
}
