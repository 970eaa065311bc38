/*
 * Callback the theme binders invoke with the tapped cell's ThemeMeta.
 */
package com.prilanor.fancykey.fragments.themestore;

import com.prilanor.fancykey.themes.ThemeMeta;

public interface OnThemeClickListener {
  void onThemeSelected(ThemeMeta theme);
}
