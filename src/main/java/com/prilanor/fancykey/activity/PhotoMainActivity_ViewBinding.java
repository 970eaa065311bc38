/*
 * ButterKnife binding for PhotoMainActivity. The constructor looks up the drawer layout, drawer
 * menu, toolbar and official-theme icon by id and writes them into the activity's fields; no click
 * listeners are attached. unbind nulls those fields and clears target, so a second call throws.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.view.drawermenu.DrawerMenu;

public class PhotoMainActivity_ViewBinding<T extends PhotoMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.drawerMenu = Utils.findRequiredViewAsType(source, R.id.drawer_menu, "field 'drawerMenu'", DrawerMenu.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.officialThemeIV = Utils.findRequiredViewAsType(source, R.id.official_theme_iv, "field 'officialThemeIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawerLayout = null;
    target.drawerMenu = null;
    target.toolbar = null;
    target.officialThemeIV = null;

    this.target = null;
  }
}
