package com.prilanor.fancykey.themes;

/**
 * Told by CustomTheme when one of its parts has been rebuilt on the main thread, after the
 * theme listeners were notified.
 */
public interface ThemeUpdateListener {

    void onBackgroundAlphaUpdated();

    void onBackgroundBlurUpdated();

    void onBackgroundUpdated();

    void onButtonUpdated();

    void onCustomUpdated();
}
