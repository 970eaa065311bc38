/*
 * Connects MainActivity's fields to views in its layout and wires eleven clickable views to its
 * handler methods. The constructor first fills the plain fields. Then, for each clickable view, it
 * finds the view by id, stores it in the target where a field exists, keeps a private reference to
 * it and attaches a debouncing listener that calls the matching activity method. unbind reverses
 * all of this once: it clears the target fields, removes every listener and drops its own
 * references.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Each private view field here holds a clickable view only so that unbind can remove its
   * listener later.
   */
  private View viewThemes;

  private View viewSetting;

  private View viewManageShortcut;

  private View viewSoundVibration;

  private View viewCustom;

  private View viewFancyPlus;

  private View viewLanguage;

  private View viewPreferences;

  private View viewFeedback;

  private View viewRateUs;

  private View viewFollowUs;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the layout lacks the id or the
    // view has another type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", RobotoTextView.class);
    // themeLayout and settingsLayout are stored as plain views, so no type cast is checked for
    // them.
    target.themeLayout = Utils.findRequiredView(source, R.id.theme_layout, "field 'themeLayout'");
    target.settingsLayout = Utils.findRequiredView(source, R.id.settings_layout, "field 'settingsLayout'");
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'magicIndicator'", MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.adIv = Utils.findRequiredViewAsType(source, R.id.ad_iv, "field 'adIv'", ImageView.class);
    // themes_tv is both a field and a click source, so it is found once and then cast to
    // RobotoTextView for the field.
    view = Utils.findRequiredView(source, R.id.themes_tv, "field 'themesButton' and method 'goThemes'");
    target.themesButton = Utils.castView(view, R.id.themes_tv, "field 'themesButton'", RobotoTextView.class);
    viewThemes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_tv, "field 'settingsButton' and method 'goSettings'");
    target.settingsButton = Utils.castView(view, R.id.setting_tv, "field 'settingsButton'", RobotoTextView.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSettings();
      }
    });
    // manageShortcutView is a plain View, so the found view is stored without a cast.
    view = Utils.findRequiredView(source, R.id.manage_shortcut, "field 'manageShortcutView' and method 'manageShortcut'");
    target.manageShortcutView = view;
    viewManageShortcut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.manageShortcut();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_vibration, "field 'soundVibrationView' and method 'goSoundVibration'");
    target.soundVibrationView = view;
    viewSoundVibration = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSoundVibration();
      }
    });
    // From here on the views only forward taps, and the activity keeps no field for any of them.
    view = Utils.findRequiredView(source, R.id.custom_tv, "method 'goCustom'");
    viewCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goCustom();
      }
    });
    view = Utils.findRequiredView(source, R.id.fancy_plus, "method 'getFancyPlus'");
    viewFancyPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getFancyPlus();
      }
    });
    view = Utils.findRequiredView(source, R.id.language, "method 'goLanguage'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.preferences, "method 'goPreferences'");
    viewPreferences = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goPreferences();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'feedBack'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.rate_us, "method 'rateUs'");
    viewRateUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_us, "method 'followUs'");
    viewFollowUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followUs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing these fields leaves the activity with no references into the unbound layout.
    target.titleTv = null;
    target.themeLayout = null;
    target.settingsLayout = null;
    target.magicIndicator = null;
    target.viewPager = null;
    target.adIv = null;
    target.themesButton = null;
    target.settingsButton = null;
    target.manageShortcutView = null;
    target.soundVibrationView = null;

    // Removing each listener drops its link back to the activity, and then the reference itself is
    // cleared.
    viewThemes.setOnClickListener(null);
    viewThemes = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewManageShortcut.setOnClickListener(null);
    viewManageShortcut = null;
    viewSoundVibration.setOnClickListener(null);
    viewSoundVibration = null;
    viewCustom.setOnClickListener(null);
    viewCustom = null;
    viewFancyPlus.setOnClickListener(null);
    viewFancyPlus = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewPreferences.setOnClickListener(null);
    viewPreferences = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRateUs.setOnClickListener(null);
    viewRateUs = null;
    viewFollowUs.setOnClickListener(null);
    viewFollowUs = null;

    // Setting target to null last makes the check at the top reject any later call.
    this.target = null;
  }
}
