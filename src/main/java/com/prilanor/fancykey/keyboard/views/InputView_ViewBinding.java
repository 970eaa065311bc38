/*
 * Wires the views of an inflated input layout into ten fields of an InputView and later clears
 * them. The constructor finds each view by resource id under the source view, checks its type and
 * stores it on the target. unbind nulls the same fields and drops the target, so it can succeed
 * only once after construction.
 */
package com.prilanor.fancykey.keyboard.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.menu.MenuViewPager;
import com.prilanor.fancykey.keyboard.menu.SubMenu;
import com.prilanor.fancykey.keyboard.panels.KeyboardPanel;
import com.prilanor.fancykey.keyboard.views.top.KeyboardTopView;

public class InputView_ViewBinding<T extends InputView> implements Unbinder
{
	/**
	 * The view being bound. unbind sets it to null, which is how a repeated unbind is detected.
	 */
	protected T target;

	@UiThread
	public InputView_ViewBinding( T target, View source )
	{
		this.target = target;

		// Each lookup throws if the id is absent under source or if the view is not of the
		// requested class. The quoted field name goes into that error message, so the layout must
		// contain all ten ids.
		target.container = Utils.findRequiredViewAsType( source, R.id.ime_background, "field 'container'", RelativeLayout.class );
		target.ime = Utils.findRequiredViewAsType( source, R.id.ime, "field 'ime'", ViewGroup.class );
		target.panelContainer = Utils.findRequiredViewAsType( source, R.id.panel_container, "field 'panelContainer'", ViewGroup.class );
		target.supportKeyboard = Utils.findRequiredViewAsType( source, R.id.support_keyboard, "field 'supportKeyboard'", KeyboardPanel.class );
		target.topSupportKeyboard = Utils.findRequiredViewAsType( source, R.id.support_keyboard_top, "field 'topSupportKeyboard'", KeyboardPanel.class );
		target.vpMenu = Utils.findRequiredViewAsType( source, R.id.vpMenu, "field 'vpMenu'", MenuViewPager.class );
		target.leftSubMenu = Utils.findRequiredViewAsType( source, R.id.leftSubMenu, "field 'leftSubMenu'", SubMenu.class );
		target.rightSubMenu = Utils.findRequiredViewAsType( source, R.id.rightSubMenu, "field 'rightSubMenu'", SubMenu.class );
		target.unfoldRecyclerView = Utils.findRequiredViewAsType( source, R.id.unfold_recycler, "field 'unfoldRecyclerView'", RecyclerView.class );
		target.keyboardTopView = Utils.findRequiredViewAsType( source, R.id.keyboardTopView, "field 'keyboardTopView'", KeyboardTopView.class );
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// A null target means unbind already ran, so a second call fails loudly instead of doing
		// nothing.
		if( target == null ) throw new IllegalStateException( "Bindings already cleared." );

		target.container = null;
		target.ime = null;
		target.panelContainer = null;
		target.supportKeyboard = null;
		target.topSupportKeyboard = null;
		target.vpMenu = null;
		target.leftSubMenu = null;
		target.rightSubMenu = null;
		target.unfoldRecyclerView = null;
		target.keyboardTopView = null;

		this.target = null;
	}
}
