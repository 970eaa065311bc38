/*
 * Edits one numeric theme property, named by the tool tag argument, with a single-thumb slider.
 * newInstance stores the tag in the arguments, and onCreateView reads it back. onCreateView then
 * sets the slider's range and position from the current CustomTheme and installs a listener that
 * writes each moved value back to the theme. Without a context the slider is left unconfigured and
 * no listener is set.
 */
package com.prilanor.fancykey.activity.customization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.CustomTheme;
import com.prilanor.fancykey.themes.ThemeManager;

import io.apptik.widget.MultiSlider;

public class SliderFragment extends Fragment{
    private MultiSlider slider;
    private String toolTag;

    public static SliderFragment newInstance(String toolTag) {

        SliderFragment sliderFragment = new SliderFragment();
        Bundle bundle = new Bundle();
        // The tag is kept in the arguments rather than a field so that it survives the system
        // recreating the fragment.
        bundle.putString("ToolTag", toolTag);
        sliderFragment.setArguments(bundle);
        return sliderFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_slider, container, false);
        slider = (MultiSlider) rootView.findViewById(R.id.multiSlider1);
        // Must run before the theme lookups below, which depend on toolTag.
        loadArguments();
        if (getContext() != null) {
            CustomTheme customTheme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            final int[] propertyValueRange = customTheme.getPropertyValueRange(toolTag);
            final int value = customTheme.getValue(toolTag);
            slider.setMin(propertyValueRange[0]);
            // The maximum is widened to the stored value when that value lies above the range, so
            // the thumb can still show it; for example, a range of 0–100 with a value of 120 gives
            // a maximum of 120.
            slider.setMax(Math.max(propertyValueRange[1], value));
            slider.getThumb(0).setValue(value);
            slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    if (getContext() != null) {
                        // Fetches the theme again on each change rather than reusing the instance
                        // captured at creation.
                        CustomTheme customTheme1 = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
                        customTheme1.setPropertyValue(toolTag, value);
                    }
                }
            });
        }
        return rootView;
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            toolTag = arguments.getString("ToolTag");
        }
    }
}
