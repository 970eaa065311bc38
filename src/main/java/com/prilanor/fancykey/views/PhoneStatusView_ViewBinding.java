/*
 * ButterKnife binding that ButterKnife.bind finds by class name for PhoneStatusView. The
 * constructor fills the target's three ring fields and three title fields from the source view and
 * sends ring clicks to the target's onClick; unbind undoes all of this. A binding is used once:
 * unbind clears the target, and a second call throws.
 */
package com.prilanor.fancykey.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.prilanor.fancykey.R;

/**
 * Unbinder
 */
public class PhoneStatusView_ViewBinding<T extends PhoneStatusView> implements Unbinder {
	protected T target;

	/**
	 * The ring views are kept so unbind can detach the listeners it installed, even after the
	 * target's fields are nulled.
	 */
	private View ramView;
	private View powerView;
	private View storageView;

	@UiThread
	public PhoneStatusView_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the layout lacks the id; the description string is what its
		// error message names.
		view = butterknife.internal.Utils.findRequiredView(source, R.id.status_ram, "field 'statusRam' and method 'onClick'");
		target.statusRam = butterknife.internal.Utils.castView(view, R.id.status_ram, "field 'statusRam'",
				ArcStatuView.class);
		ramView = view;
		// The debouncing listener drops a click that follows another too closely, so one tap
		// cannot run onClick twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = butterknife.internal.Utils.findRequiredView(source, R.id.status_power, "field 'statusPower' and method 'onClick'");
		target.statusPower = butterknife.internal.Utils.castView(view, R.id.status_power, "field 'statusPower'",
				ArcStatuView.class);
		powerView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = butterknife.internal.Utils.findRequiredView(source, R.id.status_storage, "field 'statusStorage' and method 'onClick'");
		target.statusStorage = butterknife.internal.Utils.castView(view, R.id.status_storage, "field 'statusStorage'",
				ArcStatuView.class);
		storageView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.titleRam = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_ram, "field 'titleRam'",
				TextView.class);
		target.titlePower = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_power, "field 'titlePower'",
				TextView.class);
		target.titleStorage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_storage, "field 'titleStorage'",
				TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.statusRam = null;
		target.statusPower = null;
		target.statusStorage = null;
		target.titleRam = null;
		target.titlePower = null;
		target.titleStorage = null;

		// Removing the listeners means a later click on these views no longer calls into the
		// released target.
		ramView.setOnClickListener(null);
		ramView = null;
		powerView.setOnClickListener(null);
		powerView = null;
		storageView.setOnClickListener(null);
		storageView = null;

		this.target = null;
	}
}
