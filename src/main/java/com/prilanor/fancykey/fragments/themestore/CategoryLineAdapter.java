/*
 * Shows CategoryLineItem entries, which carry no data, as fixed rows inflated from
 * view_theme_category_line. onCreateViewHolder and onBindViewHolder only forward to the protected
 * createViewHolder and bindLine, so a subclass can change inflation or binding without touching
 * the binder callbacks. Binding sets nothing, so every row looks the same and a recycled row needs
 * no reset.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;

public class CategoryLineAdapter
    extends me.drakeet.multitype.ItemViewBinder<CategoryLineItem, CategoryLineAdapter.CategoryLineViewHolder> {

  @Override
  protected void onBindViewHolder(@NonNull CategoryLineViewHolder holder,
      @NonNull CategoryLineItem categoryLine) {
    bindLine(holder, categoryLine);
  }

  @NonNull
  protected CategoryLineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @NonNull
  protected CategoryLineViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.view_theme_category_line, parent, false);
    return new CategoryLineViewHolder(itemView);
  }

  protected void bindLine(@NonNull CategoryLineViewHolder holder, @NonNull CategoryLineItem categoryLine) {

  }

  static class CategoryLineViewHolder extends RecyclerView.ViewHolder {

    CategoryLineViewHolder(View itemView) {
      super(itemView);
    }
  }
}
