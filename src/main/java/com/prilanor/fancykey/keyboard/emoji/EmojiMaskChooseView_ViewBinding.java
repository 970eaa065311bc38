/*
 * Binds EmojiMaskChooseView's five annotated fields to views in the inflated source, looked up by
 * id. findRequiredViewAsType throws when a view is missing or has a different type. unbind sets
 * the same fields back to null and forgets the target.
 */
package com.prilanor.fancykey.keyboard.emoji;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class EmojiMaskChooseView_ViewBinding<T extends EmojiMaskChooseView> implements Unbinder {
  protected T target;

  @UiThread
  public EmojiMaskChooseView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description that is used in the error if the view cannot be
    // bound.
    target.systemEmojiLabel = Utils.findRequiredViewAsType(source, R.id.choose_system_emoji_tv, "field 'systemEmojiLabel'", RobotoTextView.class);
    target.oneEmojiLabel = Utils.findRequiredViewAsType(source, R.id.choose_emoji_one_tv, "field 'oneEmojiLabel'", RobotoTextView.class);
    target.systemEmoji = Utils.findRequiredViewAsType(source, R.id.choose_emoji_pic_system, "field 'systemEmoji'", ImageView.class);
    target.oneEmojiPic = Utils.findRequiredViewAsType(source, R.id.choose_emoji_pic_one, "field 'oneEmojiPic'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.number_progress_bar, "field 'progressBar'", NumberProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.systemEmojiLabel = null;
    target.oneEmojiLabel = null;
    target.systemEmoji = null;
    target.oneEmojiPic = null;
    target.progressBar = null;

    this.target = null;
  }
}
