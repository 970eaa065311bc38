/*
 * ButterKnife binding for PurchaseCardView. The constructor looks up each of the nine required
 * child views in the source view, casts it to the declared type and stores it in the matching
 * target field; unbind nulls those same fields. There are no listeners to detach, so unbind only
 * clears references, after which the binding holds no target and a second call throws.
 */
package com.prilanor.fancykey.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.prilanor.fancykey.R;

/**
 * Unbinder
 */
public class PurchaseCardView_ViewBinding<T extends PurchaseCardView> implements Unbinder {
	protected T target;

	@UiThread
	public PurchaseCardView_ViewBinding(T target, View source) {
		this.target = target;


		// findRequiredViewAsType throws if the id is missing or the view is not of the requested
		// class, and its error message uses the description string to name the field.
		target.unselectedContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unselected_container, "field 'unselectedContainer'",
				ViewGroup.class);
		target.unselectedDurationTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unselected_duration_tv, "field 'unselectedDurationTV'",
				TextView.class);
		target.unselectedUnitTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unselected_unit_tv, "field 'unselectedUnitTV'",
				TextView.class);
		target.unselectedPriceTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.unselected_price_tv, "field 'unselectedPriceTV'",
				TextView.class);
		target.selectedContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selected_container, "field 'selectedContainer'",
				ViewGroup.class);
		target.selectedDurationTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selected_duration_tv, "field 'selectedDurationTV'",
				TextView.class);
		target.selectedUnitTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selected_unit_tv, "field 'selectedUnitTV'",
				TextView.class);
		target.selectedPriceTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selected_price_tv, "field 'selectedPriceTV'",
				TextView.class);
		target.priceOffTV = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.price_off_tv, "field 'priceOffTV'",
				TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.unselectedContainer = null;
		target.unselectedDurationTV = null;
		target.unselectedUnitTV = null;
		target.unselectedPriceTV = null;
		target.selectedContainer = null;
		target.selectedDurationTV = null;
		target.selectedUnitTV = null;
		target.selectedPriceTV = null;
		target.priceOffTV = null;
		// Clearing the target last is what makes the null check above reject a second unbind.
		this.target = null;
	}
}
