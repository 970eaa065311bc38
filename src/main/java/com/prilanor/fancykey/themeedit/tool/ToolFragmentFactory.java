/*
 * Maps a theme tool tag to the fragment that edits it: numeric properties get a SliderFragment,
 * colour properties a CustomColorFragment and the button shape a ButtonShapeFragment. Any other
 * tag, null included, falls through to a blank Fragment, because TextUtils.equals returns false
 * for a null against a literal.
 */
package com.prilanor.fancykey.themeedit.tool;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Creates the editing fragment for a theme tool tag.
 */
public class ToolFragmentFactory {

    /**
     * Slider and colour fragments receive the tag unchanged and use it for their theme lookups, so
     * each string here names a theme property.
     */
    public static Fragment createFragment(String toolTag) {
//        BackgroundAlpha
        if (TextUtils.equals(toolTag, "BackgroundAlpha") ||
//        BackgroundBlur
        TextUtils.equals(toolTag, "BackgroundBlur") ||
//        FontSize
        TextUtils.equals(toolTag, "FontSize") ||
//        SwipeAlphaGradient
        TextUtils.equals(toolTag, "SwipeAlphaGradient") ||
//        SwipeDotDistance
        TextUtils.equals(toolTag, "SwipeDotDistance") ||
//        ButtonSize
        TextUtils.equals(toolTag, "ButtonSize") ||
//        ButtonStroke
        TextUtils.equals(toolTag, "ButtonStroke") ||
//        ButtonInnerShadow
        TextUtils.equals(toolTag, "ButtonInnerShadow") ||
//        ButtonOuterShadow
        TextUtils.equals(toolTag, "ButtonOuterShadow") ||
//        ButtonHighlight
        TextUtils.equals(toolTag, "ButtonHighlight") ||
//        ButtonGradient
        TextUtils.equals(toolTag, "ButtonGradient") ||
//        ButtonOuterGlow
        TextUtils.equals(toolTag, "ButtonOuterGlow") ||
//        ButtonTexture1
        TextUtils.equals(toolTag, "ButtonTexture1") ||
//        SoundVolume
         TextUtils.equals(toolTag, "SoundVolume")
                ) {
            // Fourteen tags share the slider editor.
            return SliderFragment.newInstance(toolTag);
        } else if (TextUtils.equals(toolTag, "FontColor") ||
//        TapEffectColor
                TextUtils.equals(toolTag, "TapEffectColor") ||
//        BarColor
                TextUtils.equals(toolTag, "BarColor") ||
                TextUtils.equals(toolTag, "SwipeColor") ||
//        ButtonColor
                TextUtils.equals(toolTag, "ButtonColor")) {
            // Five tags share the colour editor.
            return CustomColorFragment.newInstance(toolTag);
        } else if (TextUtils.equals(toolTag, "ButtonShape")) {
            // Takes no tag, since this fragment only edits the button shape.
            return new ButtonShapeFragment();
        }
        // A blank Fragment rather than null, so callers get a fragment for any tag.
        return new Fragment();
    }
}
