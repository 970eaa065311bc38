/*
 * Binds FirstGuideActivity's annotated fields to the views in its layout and routes taps on the go
 * button to onViewClicked. The constructor fills every field from the source view and fails if a
 * required view is missing or has the wrong type. unbind reverses this by clearing the fields and
 * the click listener, and can only be called once.
 */
package com.prilanor.fancykey.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilanor.fancykey.R;
import com.skyfishjy.library.RippleBackground;

public class FirstGuideActivity_ViewBinding<T extends FirstGuideActivity> implements Unbinder {
	protected T target;

	private View guideGoBtnView;

	@UiThread
	public FirstGuideActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.guideIconImg = Utils.findRequiredViewAsType(source, R.id.guide_icon_img, "field 'guideIconImg'", ImageView.class);
		target.guideAppNameText = Utils.findRequiredViewAsType(source, R.id.guide_app_name_text, "field 'guideAppNameText'", TextView.class);
		// The go button is looked up once and cast separately because the same view serves both as
		// a field and as the click source.
		view = Utils.findRequiredView(source, R.id.guide_go_btn, "field 'guideGoBtn' and method 'onViewClicked'");
		target.guideGoBtn = Utils.castView(view, R.id.guide_go_btn, "field 'guideGoBtn'", ImageView.class);
		guideGoBtnView = view;
		// The debouncing listener ignores rapid repeat taps, so a double tap does not start the
		// editor twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked();
			}
		});
		target.guidePhoto4 = Utils.findRequiredViewAsType(source, R.id.guide_photo_4, "field 'guidePhoto4'", ImageView.class);
		target.guidePhoto3 = Utils.findRequiredViewAsType(source, R.id.guide_photo_3, "field 'guidePhoto3'", ImageView.class);
		target.guidePhoto2 = Utils.findRequiredViewAsType(source, R.id.guide_photo_2, "field 'guidePhoto2'", ImageView.class);
		target.guidePhoto1 = Utils.findRequiredViewAsType(source, R.id.guide_photo_1, "field 'guidePhoto1'", ImageView.class);
		target.guideRipple = Utils.findRequiredViewAsType(source, R.id.guide_ripple_bg, "field 'guideRipple'", RippleBackground.class);
		target.guideText = Utils.findRequiredViewAsType(source, R.id.guide_text, "field 'guideText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already cleared and throws instead of silently doing
		// nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.guideIconImg = null;
		target.guideAppNameText = null;
		target.guideGoBtn = null;
		target.guidePhoto4 = null;
		target.guidePhoto3 = null;
		target.guidePhoto2 = null;
		target.guidePhoto1 = null;
		target.guideRipple = null;
		target.guideText = null;

		// Removes the listener so the view no longer holds the activity through the click
		// callback.
		guideGoBtnView.setOnClickListener(null);
		guideGoBtnView = null;

		this.target = null;
	}
}
