/*
 * Binds raw emoji strings into EmojiItemView cells. Each view gets the text, the pager, the emoji
 * data source, the keyboard listener and the pager's current emoji style. The data source and
 * listener are set after construction and must be set before binding for the views to receive
 * them.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.KeyboardListener;
import com.prilanor.fancykey.keyboard.emoji.EmojiManager;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiItemView;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiPagerView;

import me.drakeet.multitype.ItemViewBinder;

public class EmojiRawAdapter extends ItemViewBinder<EmojiText, SparseViewHolder> {
  private KeyboardListener keyboardActionListener;

  private EmojiPagerView parent;
  private EmojiManager dataSource;

  public void setDataSource(EmojiManager dataSource) {
    this.dataSource = dataSource;
  }

  public void setKeyboardActionListener(KeyboardListener keyboardActionListener) {
    this.keyboardActionListener = keyboardActionListener;
  }

  public EmojiRawAdapter(EmojiPagerView parent) {
    this.parent = parent;
  }

  /**
   * Here parent is the list's ViewGroup, not the pager field, which this parameter shadows.
   */
  @NonNull @Override protected SparseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View emoji = inflater.inflate(R.layout.item_emoji_raw, parent, false);
    return new SparseViewHolder(emoji);
  }

  @Override protected void onBindViewHolder(@NonNull SparseViewHolder holder,
      @NonNull EmojiText emojiText) {
    EmojiItemView emojiItemView = holder.findView(R.id.emoji);
    emojiItemView.setData(emojiText.text);
    emojiItemView.setParent(parent);
    emojiItemView.setDataSource(dataSource);
    emojiItemView.setKeyboardActionListener(keyboardActionListener);
    // The style is read from the pager at each bind, so a style change shows only after a rebind.
    emojiItemView.updateEmojiType(parent.getEmojiStyle());
  }
}
