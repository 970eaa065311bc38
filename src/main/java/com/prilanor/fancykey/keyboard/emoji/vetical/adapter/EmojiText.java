/*
 * Wraps one emoji string; EmojiRawAdapter reads the package-private text field.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

public class EmojiText {
  public EmojiText(String text) {
    this.text = text;
  }

  String text;
}
