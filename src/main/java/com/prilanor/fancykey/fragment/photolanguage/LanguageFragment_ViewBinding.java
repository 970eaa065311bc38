/*
 * Assigns the fragment's recycler view from the inflated layout and clears it on unbind. A second
 * unbind throws because the first one nulls the target.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;

public class LanguageFragment_ViewBinding<T extends LanguageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LanguageFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming the field, if language_recycle is missing or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.language_recycle, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
