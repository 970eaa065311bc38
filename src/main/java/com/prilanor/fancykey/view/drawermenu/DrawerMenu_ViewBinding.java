/*
 * Assigns DrawerMenu's drawerRecycler field from the view with the drawer_recycler id and clears
 * it again on unbind. Construction fails if that view is missing or has another type. A second
 * unbind throws because the first one nulls target.
 */
package com.prilanor.fancykey.view.drawermenu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

public class DrawerMenu_ViewBinding<T extends DrawerMenu> implements Unbinder {
  protected T target;

  @UiThread
  public DrawerMenu_ViewBinding(T target, View view) {
    this.target = target;

    target.drawerRecycler = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.drawer_recycler, "field 'drawerRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drawerRecycler = null;

    this.target = null;
  }
}
