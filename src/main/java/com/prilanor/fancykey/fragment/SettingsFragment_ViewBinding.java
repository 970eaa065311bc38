/*
 * Wires the views of an inflated settings layout into the fields of a SettingsFragment and later
 * clears them. The constructor looks up each view by id in the source view and assigns it directly
 * onto the target's fields, so those fields must be visible from this package. unbind() nulls
 * every one of those fields and drops the target, so it can run only once per binding.
 */
package com.prilanor.fancykey.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.widget.Slider;

/**
 * Generic over T so a subclass of SettingsFragment can be bound with the same field assignments.
 */
public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(); null marks the binding as already released.
     */
    protected T target;

    /**
     * Must run on the UI thread, after a layout holding every id below has been inflated into
     * source.
     */
    @UiThread
    public SettingsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, quoting the field name, if the id is missing from source
        // or the view is of another class, so a layout change fails here instead of leaving a null
        // field.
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
        // Only the shortcut row is bound as a plain View, with no class check.
        target.shortCuts = Utils.findRequiredView(source, R.id.shortcut_setting, "field 'shortCuts'");
        target.vibration = Utils.findRequiredViewAsType(source, R.id.sv_vibration, "field 'vibration'", SettingViewSwitchItem.class);
        target.volume = Utils.findRequiredViewAsType(source, R.id.sv_volume, "field 'volume'", SettingViewSwitchItem.class);
        // The two sliders must be Slider views in the layout, not switch items like the rows
        // above.
        target.volumeSlider = Utils.findRequiredViewAsType(source, R.id.slider_volume, "field 'volumeSlider'", Slider.class);
        target.vibrationSlider = Utils.findRequiredViewAsType(source, R.id.slider_vibration, "field 'vibrationSlider'", Slider.class);
        target.emojiStyleSettingView = Utils.findRequiredViewAsType(source, R.id.emojistyle_setting, "field 'emojiStyleSettingView'", EmojiStyleSettingView.class);
        target.emojiPredictionSettingView = Utils.findRequiredViewAsType(source, R.id.sv_emoji_prediction, "field 'emojiPredictionSettingView'", SettingViewSwitchItem.class);
        target.enablePredictionBarSettingView = Utils.findRequiredViewAsType(source, R.id.sv_enable_prediction_bar, "field 'enablePredictionBarSettingView'", SettingViewSwitchItem.class);
        target.keyboardAdSettingView = Utils.findRequiredViewAsType(source, R.id.sv_keyboard_top, "field 'keyboardAdSettingView'", SettingViewSwitchItem.class);
    }

    /**
     * Per CallSuper, a subclass overriding this must call super so these fields are still cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws because the first call nulls the target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each field means the fragment no longer references views of the old layout.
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

        // Cleared last so the guard above rejects any repeat call.
        this.target = null;
    }
}
