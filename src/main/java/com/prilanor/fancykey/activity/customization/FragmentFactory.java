/*
 * Maps a customization tool tag to the fragment that edits it: numeric properties get a
 * SliderFragment, colour properties a CustomColorFragment, and "ButtonShape" gets the shape
 * picker. Matching uses TextUtils.equals, so a null tag matches none of the names. Like any
 * unknown tag, it yields a plain Fragment.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class FragmentFactory {
    public static Fragment createFragment(String toolTag) {
        if (TextUtils.equals(toolTag ,"BackgroundAlpha")
                || TextUtils.equals(toolTag ,"BackgroundBlur")

                || TextUtils.equals(toolTag ,"FontSize")

                || TextUtils.equals(toolTag ,"SwipeAlphaGradient")
                || TextUtils.equals(toolTag ,"SwipeDotDistance")

                || TextUtils.equals(toolTag ,"ButtonSize")
                || TextUtils.equals(toolTag ,"ButtonStroke")
                || TextUtils.equals(toolTag ,"ButtonInnerShadow")
                || TextUtils.equals(toolTag ,"ButtonOuterShadow")
                || TextUtils.equals(toolTag ,"ButtonHighlight")
                || TextUtils.equals(toolTag ,"ButtonGradient")
                || TextUtils.equals(toolTag ,"ButtonOuterGlow")
                || TextUtils.equals(toolTag ,"ButtonTexture1")

                || TextUtils.equals(toolTag ,"SoundVolume")
                ) {
            // The tag is passed on so the slider can look up its range and current value in the
            // custom theme.
            return SliderFragment.newInstance(toolTag);
        } else if (TextUtils.equals(toolTag ,"FontColor")
                || TextUtils.equals(toolTag ,"TapEffectColor")
                || TextUtils.equals(toolTag ,"BarColor")
                || TextUtils.equals(toolTag ,"SwipeColor")
                || TextUtils.equals(toolTag ,"ButtonColorForOfficial")
                || TextUtils.equals(toolTag ,"ButtonColor")
                ) {
            return CustomColorFragment.newInstance(toolTag);
        } else if (TextUtils.equals(toolTag , "ButtonShape")) {
            return new ButtonShapeFragment();
        } else {
            // Fallback for unknown or null tags: a bare Fragment creates no view, so the tool area
            // stays empty instead of failing.
            return new Fragment();
        }
    }
}
