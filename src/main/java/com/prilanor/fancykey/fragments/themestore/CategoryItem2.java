/*
 * Holds a category name and whether its label row offers more themes.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.NonNull;

public class CategoryItem2 {
  @NonNull
  public String name;
  public boolean showMore;

  public CategoryItem2(@NonNull String name, boolean showMore) {
    this.name = name;
    this.showMore = showMore;
  }
}
