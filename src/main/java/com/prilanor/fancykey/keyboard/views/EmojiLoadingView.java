/*
 * Inflates a loading layout into a frame and offers show and hide, which switch between visible
 * and gone, so a hidden view takes no space.
 */
package com.prilanor.fancykey.keyboard.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prilanor.fancykey.R;

public class EmojiLoadingView extends FrameLayout {

  public EmojiLoadingView(@NonNull Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.view_emoji_loading, this, true);
  }

  public void hide() {
    setVisibility(GONE);
  }

  public void show() {
    setVisibility(VISIBLE);
  }
}
