/*
 * Connects a LanguageActivity to its layout: it stores the required RecyclerView and routes clicks
 * on the return view to goBack through a debouncing listener. The clicked view is kept so that
 * unbind can remove that listener, and unbind may run only once.
 */
package com.prilanor.fancykey.fragments.language;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class LanguageActivity_ViewBinding<T extends LanguageActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener.
   */
  private View returnButton;

  @UiThread
  public LanguageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.language_recycle, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.return_iv, "method 'goBack'");
    returnButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, before returnButton, which the first call nulled, is used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    returnButton.setOnClickListener(null);
    returnButton = null;

    this.target = null;
  }
}
