/*
 * Looks up each settings control in an inflated layout by resource id and stores it in the
 * matching field of a SettingsFragment, then clears those fields again on unbind. The constructor
 * must run after the layout exists, and unbind may run only once: afterwards the binding holds no
 * reference to the fragment. Every lookup is required, so an id absent from the layout makes the
 * constructor throw instead of leaving a field null.
 */
package com.prilanor.fancykey.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.widget.Slider;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that it has
   * already run.
   */
  protected T target;

  /**
   * Fills in all the fragment's view fields in one pass, so the fragment may use any of them only
   * after this returns.
   */
  @UiThread
  public SettingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when the id is missing or
    // the view has a different class.
    target.autoCorrection = Utils.findRequiredViewAsType(source, R.id.sv_auto_correction, "field 'autoCorrection'", SettingViewSwitchItem.class);
    target.enablePrediction = Utils.findRequiredViewAsType(source, R.id.sv_enable_prediction, "field 'enablePrediction'", SettingViewSwitchItem.class);
    target.autoCapitalization = Utils.findRequiredViewAsType(source, R.id.sv_auto_cap, "field 'autoCapitalization'", SettingViewSwitchItem.class);
    target.turnSpaces = Utils.findRequiredViewAsType(source, R.id.sv_turn_space, "field 'turnSpaces'", SettingViewSwitchItem.class);
    target.batterySaving = Utils.findRequiredViewAsType(source, R.id.sv_buttery_save, "field 'batterySaving'", SettingViewSwitchItem.class);
    target.askBatterySaving = Utils.findRequiredViewAsType(source, R.id.sv_ask_battery_save, "field 'askBatterySaving'", SettingViewSwitchItem.class);
    target.swipeInput = Utils.findRequiredViewAsType(source, R.id.sv_swipe_input, "field 'swipeInput'", SettingViewSwitchItem.class);
    target.keyPressEffects = Utils.findRequiredViewAsType(source, R.id.sv_key_press_effects, "field 'keyPressEffects'", SettingViewSwitchItem.class);
    target.keyPressBubbles = Utils.findRequiredViewAsType(source, R.id.sv_key_press_bubbles, "field 'keyPressBubbles'", SettingViewSwitchItem.class);
    target.backgroundEffects = Utils.findRequiredViewAsType(source, R.id.sv_background_effect, "field 'backgroundEffects'", SettingViewSwitchItem.class);
    target.secondChar = Utils.findRequiredViewAsType(source, R.id.sv_second_char, "field 'secondChar'", SettingViewSwitchItem.class);
    target.numRow = Utils.findRequiredViewAsType(source, R.id.sv_hide_num_row, "field 'numRow'", SettingViewSwitchItem.class);
    target.emojiRow = Utils.findRequiredViewAsType(source, R.id.sv_hide_emoji_row, "field 'emojiRow'", SettingViewSwitchItem.class);
    // Unlike its neighbours, shortCuts is looked up without a class check, so any view carrying
    // this id is accepted.
    target.shortCuts = Utils.findRequiredView(source, R.id.shortcut_setting, "field 'shortCuts'");
    target.vibration = Utils.findRequiredViewAsType(source, R.id.sv_vibration, "field 'vibration'", SettingViewSwitchItem.class);
    target.volume = Utils.findRequiredViewAsType(source, R.id.sv_volume, "field 'volume'", SettingViewSwitchItem.class);
    // The two sliders are the only Slider lookups here; every other control apart from shortCuts
    // and the emoji style view is a SettingViewSwitchItem.
    target.volumeSlider = Utils.findRequiredViewAsType(source, R.id.slider_volume, "field 'volumeSlider'", Slider.class);
    target.vibrationSlider = Utils.findRequiredViewAsType(source, R.id.slider_vibration, "field 'vibrationSlider'", Slider.class);
    target.emojiStyleSettingView = Utils.findRequiredViewAsType(source, R.id.emojistyle_setting, "field 'emojiStyleSettingView'", EmojiStyleSettingView.class);
    target.emojiPredictionSettingView = Utils.findRequiredViewAsType(source, R.id.sv_emoji_prediction, "field 'emojiPredictionSettingView'", SettingViewSwitchItem.class);
    target.enablePredictionBarSettingView = Utils.findRequiredViewAsType(source, R.id.sv_enable_prediction_bar, "field 'enablePredictionBarSettingView'", SettingViewSwitchItem.class);
    target.keyboardAdSettingView = Utils.findRequiredViewAsType(source, R.id.sv_keyboard_top, "field 'keyboardAdSettingView'", SettingViewSwitchItem.class);
  }

  /**
   * Nulls every field the constructor set, so the fragment does not keep views of a layout that is
   * gone. A field added to the constructor needs a matching line here.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails loudly here rather than silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.autoCorrection = null;
    target.enablePrediction = null;
    target.autoCapitalization = null;
    target.turnSpaces = null;
    target.batterySaving = null;
    target.askBatterySaving = null;
    target.swipeInput = null;
    target.keyPressEffects = null;
    target.keyPressBubbles = null;
    target.backgroundEffects = null;
    target.secondChar = null;
    target.numRow = null;
    target.emojiRow = null;
    target.shortCuts = null;
    target.vibration = null;
    target.volume = null;
    target.volumeSlider = null;
    target.vibrationSlider = null;
    target.emojiStyleSettingView = null;
    target.emojiPredictionSettingView = null;
    target.enablePredictionBarSettingView = null;
    target.keyboardAdSettingView = null;

    // Cleared last, so the guard above catches any later call.
    this.target = null;
  }
}
