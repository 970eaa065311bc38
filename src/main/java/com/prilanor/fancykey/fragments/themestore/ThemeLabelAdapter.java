/*
 * Shows plain String items as label rows, with each string displayed unchanged and not translated,
 * unlike CategoryLabelAdapter. Creation and binding go through protected hooks that subclasses can
 * override.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeLabelAdapter extends me.drakeet.multitype.ItemViewBinder<String, ThemeLabelAdapter.ThemeLabelViewHolder> {

  @Override
  protected void onBindViewHolder(@NonNull ThemeLabelViewHolder holder, @NonNull String item) {
    bindLabel(holder, item);
  }

  @NonNull
  protected ThemeLabelViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @NonNull
  protected ThemeLabelViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.item_theme_label, parent, false);
    return new ThemeLabelViewHolder(itemView);
  }

  protected void bindLabel(@NonNull ThemeLabelViewHolder holder, @NonNull String item) {
    holder.labelView.setText(item);
  }

  static class ThemeLabelViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final RobotoTextView labelView;

    ThemeLabelViewHolder(@NonNull View itemView) {
      super(itemView);
      // Reuses the category label's view id, so item_theme_label must contain a RobotoTextView
      // with that id; otherwise the cast fails, or setText fails on a null view.
      labelView = (RobotoTextView) itemView.findViewById(R.id.theme_category_label);
    }
  }
}
