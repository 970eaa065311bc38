package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import com.prilanor.fancykey.keyboard.emoji.EmojiArt;

/**
 * List item for EmojiArtAdapter wrapping one emoji art.
 */
public class EmojiArtItem {
  final EmojiArt emojiArt;

  public EmojiArtItem(EmojiArt emojiArt) {
    this.emojiArt = emojiArt;
  }

  public EmojiArt getEmojiArt() {
    return emojiArt;
  }
}
