/*
 * Edits one numeric theme property, chosen by a tag, with a single-thumb slider. newInstance
 * stores the tag in the arguments; onCreateView reads it back, sets the slider's range and start
 * value from the current theme, and writes each thumb change straight back to the theme.
 */
package com.prilanor.fancykey.themeedit.tool;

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

public class SliderFragment extends Fragment {

    private MultiSlider slider;
    private String toolTag;

    public static SliderFragment newInstance(String toolTag) {
        SliderFragment fragment = new SliderFragment();

        Bundle args = new Bundle();
        // The key must match the one read in readArguments.
        args.putString("ToolTag", toolTag);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_custom_slider, container, false);
        slider = (MultiSlider) view.findViewById(R.id.multiSlider1);

        // Must run before the theme lookups below, which use toolTag.
        readArguments();

        if (getContext() != null) {
            CustomTheme theme = (CustomTheme) ThemeManager.getInstance().getTheme(getContext());
            int[] range = theme.getPropertyValueRange(toolTag);
            int value = theme.getValue(toolTag);
            slider.setMin(range[0]);
            // Raising the maximum to the stored value keeps the thumb inside the range: a range of
            // 0 to 100 with a stored 120 gives a maximum of 120.
            slider.setMax(Math.max(range[1], value));
            MultiSlider.Thumb thumb1 = slider.getThumb(0);
            thumb1.setValue(value);

            slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {

                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb c, int i, int value) {
                    // The theme is fetched again on each change, and the write is skipped once the
                    // fragment has no context.
                    if (getContext() != null) {
                        ((CustomTheme)ThemeManager.getInstance().getTheme(getContext())).setPropertyValue(toolTag, value);
                    }
                }
            });
        }

        return view;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            toolTag = args.getString("ToolTag");
        }
    }
}
