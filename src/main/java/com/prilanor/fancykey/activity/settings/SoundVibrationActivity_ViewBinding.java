/*
 * Connects a SoundVibrationActivity to its layout. The constructor finds the two switch items, the
 * two sliders and the return button in the source view, then stores them in the activity's fields;
 * unbind clears them again. A click on the return button runs goBack through a debouncing
 * listener. unbind works once, and a second call throws.
 */
package com.prilanor.fancykey.activity.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.SettingViewSwitchItem;
import com.rey.material.widget.Slider;

public class SoundVibrationActivity_ViewBinding<T extends SoundVibrationActivity> implements Unbinder {
    protected T target;

    private View returnButton;

    @UiThread
    public SoundVibrationActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the given
        // class; the quoted text names the field in that error.
        target.vibration = Utils.findRequiredViewAsType(source, R.id.sv_vibration, "field 'vibration'", SettingViewSwitchItem.class);
        target.volume = Utils.findRequiredViewAsType(source, R.id.sv_volume, "field 'volume'", SettingViewSwitchItem.class);
        target.volumeSlider = Utils.findRequiredViewAsType(source, R.id.slider_volume, "field 'volumeSlider'", Slider.class);
        target.vibrationSlider = Utils.findRequiredViewAsType(source, R.id.slider_vibration, "field 'vibrationSlider'", Slider.class);

        returnButton = Utils.findRequiredView(source, R.id.return_iv, "method 'goBack'");
        // DebouncingOnClickListener drops clicks that arrive right after one it has just handled,
        // so a quick double tap runs goBack once.
        returnButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag: it is null only after unbind, so a second unbind fails
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vibration = null;
        target.volume = null;
        target.volumeSlider = null;
        target.vibrationSlider = null;

        // Removing the listener stops the button from keeping target reachable through the
        // anonymous class.
        returnButton.setOnClickListener(null);
        returnButton = null;

        this.target = null;
    }
}
