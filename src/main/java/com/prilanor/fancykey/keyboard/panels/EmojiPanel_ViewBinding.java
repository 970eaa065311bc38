/*
 * Binds the three container views of an EmojiPanel into its fields by looking each one up by id
 * and type in a given source view. unbind later clears those fields so the panel no longer holds
 * the views.
 */
package com.prilanor.fancykey.keyboard.panels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class EmojiPanel_ViewBinding<T extends EmojiPanel> implements Unbinder {
  protected T target;

  @UiThread
  public EmojiPanel_ViewBinding(T target, View source) {
    this.target = target;

    target.categoryFrame = Utils.findRequiredViewAsType(source, R.id.emoji_category, "field 'categoryFrame'", LinearLayout.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.hsv, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.emojiFrame = Utils.findRequiredViewAsType(source, R.id.emoji_frame, "field 'emojiFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.categoryFrame = null;
    target.horizontalScrollView = null;
    target.emojiFrame = null;

    this.target = null;
  }
}
