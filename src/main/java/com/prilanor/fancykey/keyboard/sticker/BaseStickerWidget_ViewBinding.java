/*
 * Connects BaseStickerWidget's view fields to the views with matching ids in an inflated layout,
 * and later clears them. The constructor finds each required view by id under source, checks its
 * type, and stores it into the target's package-visible fields. The lookup fails if any view is
 * absent or of the wrong type. unbind nulls every field and drops the target, so it can run only
 * once per instance.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

public class BaseStickerWidget_ViewBinding<T extends BaseStickerWidget>
    implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null here means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public BaseStickerWidget_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.widget_recycler, "field 'recyclerView'", RecyclerView.class);
    target.viewSwitcher = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.widget_switcher, "field 'viewSwitcher'", ViewFlipper.class);
    // loadingView is looked up without a type check because the field is a plain View.
    target.loadingView = butterknife.internal.Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.btnRetry = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'btnRetry'", Button.class);
    target.bgRetry = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.retry_bg, "field 'bgRetry'", ImageView.class);
    target.tvRetry = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.retry_text, "field 'tvRetry'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.viewSwitcher = null;
    target.loadingView = null;
    target.btnRetry = null;
    target.bgRetry = null;
    target.tvRetry = null;

    this.target = null;
  }
}
