/*
 * Builds ButterKnife setters that apply one value across a list of views: text color, background
 * tint, typeface, clickability and the color of a SettingIconView. Each call returns a new setter,
 * and the list index is ignored.
 */
package com.prilanor.fancykey.util;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilanor.fancykey.views.SettingIconView;

public final class ViewSetters {

    public static ButterKnife.Setter<TextView, Integer> textColorSetter() {
        return new ButterKnife.Setter<TextView, Integer>() {
            @Override public void set(@NonNull TextView view, Integer value, int index) {
                // The Integer is unboxed, so a null value throws NullPointerException.
                view.setTextColor(value);
            }
        };
    }

    public static ButterKnife.Setter<View, Integer> backgroundColorSetter() {
        return new ButterKnife.Setter<View, Integer>() {
            @Override
            public void set(@NonNull View view, Integer value, int index) {
                // MULTIPLY blends the color into the existing background, so the view must already
                // have a background drawable; getBackground returns null without one and the call
                // throws.
                view.getBackground().setColorFilter(value, PorterDuff.Mode.MULTIPLY);
            }
        };
    }

    public static ButterKnife.Setter<TextView, Typeface> typefaceSetter() {
        return new ButterKnife.Setter<TextView, Typeface>() {
            @Override public void set(@NonNull TextView view, Typeface value, int index) {
                view.setTypeface(value);
            }
        };
    }

    public static ButterKnife.Setter<View, Boolean> clickableSetter() {
        return new ButterKnife.Setter<View, Boolean>() {
            @Override public void set(@NonNull View view, Boolean clickable, int index) {
                // The Boolean is unboxed, so a null value throws NullPointerException.
                view.setClickable(clickable);
            }
        };
    }

    // For SettingIconView
    public static ButterKnife.Setter<SettingIconView, Integer> iconColorSetter() {
        return new ButterKnife.Setter<SettingIconView, Integer>() {
            @Override public void set(@NonNull SettingIconView view, Integer color, int index) {
                view.setColor(color);
            }
        };
    }
}
