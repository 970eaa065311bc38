/*
 * Compound view that inflates a layout with three ArcStatuView rings and their titles, and sets
 * the rings' fill from three stored target fractions. The setters store a target and show it on
 * the ring at once. startAnimation replays all three rings from zero up to their targets over 1.2
 * s, and tapping a ring replays just that ring. The targets are read on every animation frame, so
 * a target set during an animation is what it ends at.
 */
package com.prilanor.fancykey.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilanor.fancykey.R;

public class PhoneStatusView extends FrameLayout {

	@BindView(R.id.status_power)
	ArcStatuView statusPower;
	@BindView(R.id.status_ram)
	ArcStatuView statusRam;
	@BindView(R.id.status_storage)
	ArcStatuView statusStorage;

	@BindView(R.id.title_power)
	TextView titlePower;
	@BindView(R.id.title_ram)
	TextView titleRam;
	@BindView(R.id.title_storage)
	TextView titleStorage;

	private float storagePercent;
	private float ramPercent;
	private float powerPercent;

	/**
	 * Holds the all-rings animator only while it runs; it is cleared when that animation ends,
	 * which also happens after cancel, so a later startAnimation builds a fresh one.
	 */
	private ValueAnimator percentAnimator;

	public PhoneStatusView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public PhoneStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhoneStatusView(@NonNull Context context,
						   @Nullable AttributeSet attrs,
						   @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_phone_status, this);
		// Binding has to follow the inflate because it looks up the ring and title views among the
		// children just added; until then the view fields are null.
		ButterKnife.bind(this);
		storagePercent = 0f;
		ramPercent = 0f;
		powerPercent = 0f;
	}

	public void setPowerPercent(@FloatRange(from = 0.0, to = 1.0) float percent) {
		this.powerPercent = percent;
		statusPower.setPercent(percent);
	}

	public void setRamPercent(@FloatRange(from = 0.0, to = 1.0) float percent) {
		this.ramPercent = percent;
		statusRam.setPercent(percent);
	}

	public void setStoragePercent(@FloatRange(from = 0.0, to = 1.0) float percent) {
		this.storagePercent = percent;
		statusStorage.setPercent(percent);
	}

	public void startAnimation() {
		// A call while the all-rings animation is still running is ignored rather than restarting
		// it.
		if (percentAnimator == null) {
			percentAnimator = getPercentAnimator();
			percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame scales the target by the linear fraction: a RAM target of 0.8
					// shows 0.4 at 600 ms.
					statusStorage.setPercent(storagePercent * animation.getAnimatedFraction());

					statusRam.setPercent(ramPercent * animation.getAnimatedFraction());

					statusPower.setPercent(powerPercent * animation.getAnimatedFraction());

				}
			});
			percentAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					percentAnimator = null;
				}
			});
			percentAnimator.start();
		}
	}

	private ValueAnimator getPercentAnimator() {
		// Each call returns a new, unstarted animator from 0 to 1 with linear timing, so the
		// fraction equals elapsed time over 1200 ms.
		ValueAnimator percentAnimator = ValueAnimator.ofFloat(0f, 1f);
		percentAnimator.setDuration(1200L);
		percentAnimator.setInterpolator(new LinearInterpolator());
		return percentAnimator;
	}

	public void cancelAnimation() {
		if (percentAnimator != null && percentAnimator.isRunning()) {
			percentAnimator.cancel();
		}
	}

	@OnClick({R.id.status_ram, R.id.status_power, R.id.status_storage})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.status_ram:
				// Stops the all-rings animation first so it stops writing to this ring; the
				// single-ring animator is not kept in a field, so cancelAnimation cannot reach it
				// later.
				cancelAnimation();
				ValueAnimator ramAnimator = getPercentAnimator();
				ramAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						statusRam.setPercent(ramPercent * animation.getAnimatedFraction());
					}
				});
				ramAnimator.start();
				break;
			case R.id.status_power:
				cancelAnimation();
				ValueAnimator powerAnimator = getPercentAnimator();
				powerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						statusPower.setPercent(powerPercent * animation.getAnimatedFraction());
					}
				});
				powerAnimator.start();
				break;
			case R.id.status_storage:
				cancelAnimation();
				ValueAnimator storageAnimator = getPercentAnimator();
				storageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						statusStorage.setPercent(storagePercent * animation.getAnimatedFraction());
					}
				});
				storageAnimator.start();
				break;
		}
	}
}
