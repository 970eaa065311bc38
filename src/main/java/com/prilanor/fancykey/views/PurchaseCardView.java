/*
 * Card that inflates a layout holding a selected and an unselected copy of the same duration, unit
 * and price texts, and shows one copy at a time. Each text setter writes both copies, so
 * showSelected and showUnselected change only which styling is visible, never the text shown.
 */
package com.prilanor.fancykey.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;

public class PurchaseCardView extends RelativeLayout {

	public PurchaseCardView(Context context) {
		super(context, null);
		initViews();
	}

	public PurchaseCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PurchaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Package-visible so the binding class in this package can assign it; each field is null until
	 * ButterKnife.bind in initViews runs.
	 */
	@BindView(R.id.unselected_container)
	ViewGroup unselectedContainer;
	@BindView(R.id.unselected_duration_tv)
	TextView unselectedDurationTV;
	@BindView(R.id.unselected_unit_tv)
	TextView unselectedUnitTV;
	@BindView(R.id.unselected_price_tv)
	TextView unselectedPriceTV;

	@BindView(R.id.selected_container)
	ViewGroup selectedContainer;
	@BindView(R.id.selected_duration_tv)
	TextView selectedDurationTV;
	@BindView(R.id.selected_unit_tv)
	TextView selectedUnitTV;
	@BindView(R.id.selected_price_tv)
	TextView selectedPriceTV;
	@BindView(R.id.price_off_tv)
	TextView priceOffTV;

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_purchase_card, this, true);
		ButterKnife.bind(this);
	}

	public void setDurationText(String text) {
		unselectedDurationTV.setText(text);
		selectedDurationTV.setText(text);
	}

	public void setUnitText(String text) {
		unselectedUnitTV.setText(text);
		selectedUnitTV.setText(text);
	}

	public void setPriceText(String text) {
		// A price of "4.99" is shown as "4.99/mo" in both copies.
		String priceText = text + "/mo";
		unselectedPriceTV.setText(priceText);
		selectedPriceTV.setText(priceText);
	}

	public void showSelected() {
		// INVISIBLE rather than GONE keeps the hidden copy's space in the layout, so the card
		// keeps its size when the state flips.
		unselectedContainer.setVisibility(View.INVISIBLE);
		selectedContainer.setVisibility(View.VISIBLE);
	}

	public void showUnselected() {
		selectedContainer.setVisibility(View.INVISIBLE);
		unselectedContainer.setVisibility(View.VISIBLE);
	}

	public void setPriceOffTVText(String text) {
		// TextUtils.equals matches only a non-null empty string here; a null text leaves the
		// background as it was.
		if (TextUtils.equals("", text)) {
			priceOffTV.setBackgroundColor(getResources().getColor(R.color.purchase_card_selected_middle_color));
		}
		priceOffTV.setText(text);
	}
}
