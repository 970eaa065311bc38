/*
 * Binds the six view fields of an EmojiStyleSettingView to their layout ids, and later clears
 * them. The constructor looks each id up under source and casts the view to the field's type.
 * unbind nulls every field and the target, so a second unbind throws IllegalStateException.
 */
package com.prilanor.fancykey.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class EmojiStyleSettingView_ViewBinding<T extends EmojiStyleSettingView> implements Unbinder {
  protected T target;

  @UiThread
  public EmojiStyleSettingView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type. A
    // layout change that drops or retypes one of these views fails here.
    target.emojiStyle = Utils.findRequiredViewAsType(source, R.id.emoji_style, "field 'emojiStyle'", RobotoTextView.class);
    target.emojiStyleTitle = Utils.findRequiredViewAsType(source, R.id.emoji_style_title, "field 'emojiStyleTitle'", LinearLayout.class);
    target.emojiPreview = Utils.findRequiredViewAsType(source, R.id.emoji_preview, "field 'emojiPreview'", TextView.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'downloadProgress'", CircularProgressBar.class);
    target.emojiViewFlipper = Utils.findRequiredViewAsType(source, R.id.emoji_flipper, "field 'emojiViewFlipper'", ViewFlipper.class);
    target.emojiStyleSetting = Utils.findRequiredViewAsType(source, R.id.emoji_style_setting, "field 'emojiStyleSetting'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emojiStyle = null;
    target.emojiStyleTitle = null;
    target.emojiPreview = null;
    target.downloadProgress = null;
    target.emojiViewFlipper = null;
    target.emojiStyleSetting = null;

    // Clearing target is what lets the check above detect a repeated unbind.
    this.target = null;
  }
}
