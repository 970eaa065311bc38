/*
 * ButterKnife binding that fills EmojiView's pager and indicator fields by view id, failing if
 * either view is missing or of another type; unbind clears them and may run only once.
 */
package com.prilanor.fancykey.keyboard.emoji.horizontal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.PageIndicatorView;

public class EmojiView_ViewBinding<T extends EmojiView> implements Unbinder {
  protected T target;

  @UiThread
  public EmojiView_ViewBinding(T target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.emoji_pager, "field 'pager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.emoji_indicator, "field 'indicatorView'", PageIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.indicatorView = null;

    this.target = null;
  }
}
