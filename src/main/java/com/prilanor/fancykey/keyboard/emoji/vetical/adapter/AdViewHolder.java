/*
 * Holds a cell and the EmojiAdView inside it, looked up once by the "ad" tag that AdAdapter sets.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.prilanor.fancykey.keyboard.views.EmojiAdView;

class AdViewHolder extends RecyclerView.ViewHolder {
  EmojiAdView adView;

  AdViewHolder(ViewGroup contentView) {
    super(contentView);
    adView = (EmojiAdView) contentView.findViewWithTag("ad");
  }
}
