/*
 * Callback that hands the theme metadata a user picked back to its owner.
 */
package com.prilanor.fancykey.view.theme;

import com.prilanor.fancykey.themes.ThemeMeta;

public interface ThemeSelectListener {
    public void onThemeSelected(ThemeMeta themeMeta);
}
