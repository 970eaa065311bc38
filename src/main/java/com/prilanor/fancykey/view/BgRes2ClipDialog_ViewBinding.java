/*
 * Connects BgRes2ClipDialog's fields to views found in the source view and sends both button
 * clicks to the dialog's onClick. DebouncingOnClickListener ignores repeat clicks that follow one
 * another quickly. The two button views are kept so that unbind can detach their click listeners.
 * unbind clears every binding and refuses to run twice.
 */
package com.prilanor.fancykey.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;

public class BgRes2ClipDialog_ViewBinding<T extends BgRes2ClipDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View applyUnlockView;

  @UiThread
  public BgRes2ClipDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the source. The quoted text names the field in that error.
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'later' and method 'onClick'");
    target.later = Utils.castView(view, R.id.cancel, "field 'later'", Button.class);
    // Kept only so that unbind can remove this view's click listener.
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.apply_unlock, "field 'ok' and method 'onClick'");
    target.ok = Utils.castView(view, R.id.apply_unlock, "field 'ok'", Button.class);
    applyUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.previewImage = null;
    target.later = null;
    target.ok = null;

    // Detaching the listeners stops the click closures, which hold the dialog, from firing after
    // unbind.
    cancelView.setOnClickListener(null);
    cancelView = null;
    applyUnlockView.setOnClickListener(null);
    applyUnlockView = null;

    this.target = null;
  }
}
