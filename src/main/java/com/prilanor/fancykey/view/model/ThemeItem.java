/*
 * Wraps non-null theme metadata so the theme list can register it as its own item type.
 */
package com.prilanor.fancykey.view.model;

import android.support.annotation.NonNull;

import com.prilanor.fancykey.themes.ThemeMeta;

public class ThemeItem {

    @NonNull
    private ThemeMeta theme;


    public ThemeItem(@NonNull ThemeMeta theme ) {
        this.theme = theme;
    }

    public ThemeMeta getTheme() {
        return theme;
    }
}
