/*
 * Connects MineThemeFragment to its layout: the constructor finds the required RecyclerView by id
 * and stores it in the fragment, and unbind clears that field and the target.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

public class MineThemeFragment_ViewBinding<T extends MineThemeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MineThemeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.local_theme_recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
