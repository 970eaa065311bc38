/*
 * Connects PreferenceActivity's annotated fields and its click handler to the views of an inflated
 * layout, and undoes that connection on unbind. The constructor looks up each view by id, requires
 * it to exist with the expected type, and stores it in the matching field; the return button gets
 * a debouncing listener that calls goBack. unbind clears those fields and that listener, and may
 * run only once per binding.
 */
package com.prilanor.fancykey.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.EmojiStyleSettingView;
import com.prilanor.fancykey.views.SettingViewSwitchItem;

public class PreferenceActivity_ViewBinding<T extends PreferenceActivity> implements Unbinder {
    /**
     * The activity being bound; it is null after unbind, which is how a second unbind is detected.
     */
    protected T bindingTarget;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View returnView;

    @UiThread
    public PreferenceActivity_ViewBinding(final T target, View view) {
        bindingTarget = target;
        // Each lookup throws an exception naming the field if the id is missing or the view has
        // another type, so a layout mismatch shows up as soon as the screen binds.
        target.autoCorrection = Utils.findRequiredViewAsType(view, R.id.sv_auto_correction, "field 'autoCorrection'", SettingViewSwitchItem.class);
        target.enablePrediction = Utils.findRequiredViewAsType(view, R.id.sv_enable_prediction, "field 'enablePrediction'", SettingViewSwitchItem.class);
        target.autoCapitalization = Utils.findRequiredViewAsType(view, R.id.sv_auto_cap, "field 'autoCapitalization'", SettingViewSwitchItem.class);
        target.turnSpaces = Utils.findRequiredViewAsType(view, R.id.sv_turn_space, "field 'turnSpaces'", SettingViewSwitchItem.class);
        target.batterySaving = Utils.findRequiredViewAsType(view, R.id.sv_buttery_save, "field 'batterySaving'", SettingViewSwitchItem.class);
        target.askBatterySaving = Utils.findRequiredViewAsType(view, R.id.sv_ask_battery_save, "field 'askBatterySaving'", SettingViewSwitchItem.class);
        target.swipeInput = Utils.findRequiredViewAsType(view, R.id.sv_swipe_input, "field 'swipeInput'", SettingViewSwitchItem.class);
        target.keyPressEffects = Utils.findRequiredViewAsType(view, R.id.sv_key_press_effects, "field 'keyPressEffects'", SettingViewSwitchItem.class);
        target.keyPressBubbles = Utils.findRequiredViewAsType(view, R.id.sv_key_press_bubbles, "field 'keyPressBubbles'", SettingViewSwitchItem.class);
        target.backgroundEffects = Utils.findRequiredViewAsType(view, R.id.sv_background_effect, "field 'backgroundEffects'", SettingViewSwitchItem.class);
        target.secondChar = Utils.findRequiredViewAsType(view, R.id.sv_second_char, "field 'secondChar'", SettingViewSwitchItem.class);
        target.numRow = Utils.findRequiredViewAsType(view, R.id.sv_hide_num_row, "field 'numRow'", SettingViewSwitchItem.class);
        target.emojiRow = Utils.findRequiredViewAsType(view, R.id.sv_hide_emoji_row, "field 'emojiRow'", SettingViewSwitchItem.class);
        target.emojiStyleSettingView = Utils.findRequiredViewAsType(view, R.id.emojistyle_setting, "field 'emojiStyleSettingView'", EmojiStyleSettingView.class);
        target.emojiPredictionSettingView = Utils.findRequiredViewAsType(view, R.id.sv_emoji_prediction, "field 'emojiPredictionSettingView'", SettingViewSwitchItem.class);
        target.enablePredictionBarSettingView = Utils.findRequiredViewAsType(view, R.id.sv_enable_prediction_bar, "field 'enablePredictionBarSettingView'", SettingViewSwitchItem.class);
        target.keyboardAdSettingView = Utils.findRequiredViewAsType(view, R.id.sv_keyboard_top, "field 'keyboardAdSettingView'", SettingViewSwitchItem.class);

        // From here on, the view parameter is reused to hold the return button.
        view = Utils.findRequiredView(view, R.id.return_iv, "method 'goBack'");
        returnView = view;
        // The debouncing listener ignores clicks that arrive too close together, so a quick double
        // tap calls goBack only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = bindingTarget;
        // A second unbind throws an exception instead of silently doing nothing.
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
        target.emojiStyleSettingView = null;
        target.emojiPredictionSettingView = null;
        target.enablePredictionBarSettingView = null;
        target.keyboardAdSettingView = null;

        // Removing the listener drops its reference to the target, so the return button no longer
        // keeps the activity reachable.
        returnView.setOnClickListener(null);
        returnView = null;

        bindingTarget = null;
    }
}
