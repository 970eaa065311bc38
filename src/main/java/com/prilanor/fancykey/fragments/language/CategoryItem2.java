/*
 * Title text of one section header row, shown by CategoryAdapter.
 */
package com.prilanor.fancykey.fragments.language;

public class CategoryItem2 {
  String title;
  public CategoryItem2(String title) {
    this.title = title;
  }
}
