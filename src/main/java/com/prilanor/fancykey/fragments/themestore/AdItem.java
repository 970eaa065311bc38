/*
 * Marks an ad slot in a list and hashes by its creation-time stamp.
 */
package com.prilanor.fancykey.fragments.themestore;

public class AdItem {
  boolean shown = false;
  int stamp = (int) System.currentTimeMillis();

  @Override
  public int hashCode() {
    return stamp;
  }
}
