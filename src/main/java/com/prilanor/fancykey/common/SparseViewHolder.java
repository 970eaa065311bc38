/*
 * RecyclerView holder that looks up each child view by id once and caches it. It offers chainable
 * setters for the text, text color, background, visibility and click listener of those children.
 */
package com.prilanor.fancykey.common;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.util.ViewUtils;

public class SparseViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Cache keyed by view id; the capacity of 12 is only the starting size and grows as needed.
	 */
	private final SparseArray<View> views = new SparseArray<>(12);


	public SparseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Returns the cached child, or looks it up with findViewById on a miss. The cast is unchecked,
	 * so asking for the wrong type throws ClassCastException where the result is used. An id that
	 * is not found caches null and is looked up again on the next call.
	 */
	public <T extends View> T findView(@IdRes int res) {
		View v = views.get(res);
		if (v == null) {
			v = itemView.findViewById(res);
			views.put(res, v);
		}
		return (T) v;
	}


	public SparseViewHolder setText(@IdRes int res, @NonNull CharSequence text) {
		TextView v = findView(res);
		v.setText(text);
		return this;
	}

	public SparseViewHolder setTextColor(@IdRes int res, @ColorInt int color) {
		TextView v = findView(res);
		v.setTextColor(color);
		return this;
	}

	public SparseViewHolder setBackground(int res, Drawable drawable) {
		View v = findView(res);
		ViewUtils.setBackground(v, drawable);
		return this;
	}

	public SparseViewHolder setVisibility(@IdRes int res, int visibility) {
		View v = findView(res);
		v.setVisibility(visibility);
		return this;
	}


	public SparseViewHolder setOnClickListener(@IdRes int res, View.OnClickListener c) {
		View v = findView(res);
		v.setOnClickListener(c);
		return this;
	}

}
