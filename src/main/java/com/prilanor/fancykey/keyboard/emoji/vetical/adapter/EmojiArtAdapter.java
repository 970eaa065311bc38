/*
 * Binds an emoji-art item to an ImageView that shows its text as a drawable over a rounded
 * background. Colors, item size and the click listener are plain fields, so set them before the
 * list binds. Color and size changes reach only cells bound afterward, while the listener is read
 * again on each click.
 */
package com.prilanor.fancykey.keyboard.emoji.vetical.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiArtListView;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.util.ViewUtils;
import com.prilanor.fancykey.views.MultiLineTextDrawable;

import me.drakeet.multitype.ItemViewBinder;

public class EmojiArtAdapter extends ItemViewBinder<EmojiArtItem, SparseViewHolder> {
  private int backgroundColor;
  private int emojiColor;
  private int itemSize;
  private EmojiArtListView.OnEmojiArtClickListener clickListener;

  public EmojiArtAdapter() {

  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setEmojiColor(int emojiColor) {
    this.emojiColor = emojiColor;
  }

  public void setItemSize(int itemSize) {
    this.itemSize = itemSize;
  }

  public void setClickListener(EmojiArtListView.OnEmojiArtClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @NonNull @Override protected SparseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new SparseViewHolder(
        inflater.inflate(R.layout.item_emoji_art, parent, /* attachToRoot= */ false));
  }

  @Override protected void onBindViewHolder(@NonNull SparseViewHolder holder,
      @NonNull final EmojiArtItem item) {
    // A new drawable per bind, with 2dp rounded corners, in the current background color.
    RoundedColorDrawable background = new RoundedColorDrawable(backgroundColor);

    background.setRadius(SystemUtils.dpToPx(2f));

    ViewUtils.setBackground(holder.itemView, background);
    // The item_emoji_art root must be an ImageView with RecyclerView.LayoutParams, or these casts
    // throw.
    ImageView iconView = (ImageView) holder.itemView;
    // Font is 30% of the item size, truncated: an itemSize of 100 gives 30, and an unset size of 0
    // gives 0.
    int emojiFontSize = (int) ((itemSize) * 0.3f);
    MultiLineTextDrawable emojiDrawable =
        MultiLineTextDrawable.create(item.emojiArt.getText(), emojiFontSize);
    emojiDrawable.setColor(emojiColor);

    iconView.setImageDrawable(emojiDrawable);
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) iconView.getLayoutParams();

    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    holder.itemView.setLayoutParams(params);
    iconView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The listener is read at click time, so a null listener just drops the tap.
        if (clickListener != null) {
          clickListener.onArtSelected(item.getEmojiArt());
        }
      }
    });
  }
}
