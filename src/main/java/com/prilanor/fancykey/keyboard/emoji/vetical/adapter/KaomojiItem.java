/*
 * Holds one kaomoji string and a width; the adapter reads text directly within the package.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

public class KaomojiItem {
  String text;

  float width;

  public float getWidth() {
    return width;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setWidth(float width) {
    this.width = width;
  }
}
