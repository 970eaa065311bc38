/*
 * Wraps a non-null ThemeMeta as a list item; the getter is package-private.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.NonNull;

import com.prilanor.fancykey.themes.ThemeMeta;

public class ThemeItem {
  @NonNull
  private ThemeMeta theme;

  public ThemeItem(@NonNull ThemeMeta theme) {
    this.theme = theme;
  }

  ThemeMeta getTheme() {
    return theme;
  }
}
