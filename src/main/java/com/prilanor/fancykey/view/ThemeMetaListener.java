/*
 * A listener that is notified of a ThemeMeta through onThemeMeta.
 */
package com.prilanor.fancykey.view;

import com.prilanor.fancykey.themes.ThemeMeta;

public interface ThemeMetaListener {
    void onThemeMeta(ThemeMeta themeMeta);
}
