/*
 * Shows LoadingItem entries as rows inflated unchanged from view_loading. Creation and binding
 * forward to protected hooks, as in the other binders here, and bindLoading sets nothing, so each
 * row shows its layout exactly as inflated.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;

public class LoadingAdapter
    extends me.drakeet.multitype.ItemViewBinder<LoadingItem, LoadingAdapter.LoadingViewHolder> {

  @Override
  protected void onBindViewHolder(@NonNull LoadingViewHolder holder,
      @NonNull LoadingItem loadingItem) {
    bindLoading(holder, loadingItem);
  }

  @NonNull
  protected LoadingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @NonNull
  protected LoadingViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new LoadingViewHolder(inflater.inflate(R.layout.view_loading, parent, false));
  }

  protected void bindLoading(@NonNull LoadingViewHolder holder, @NonNull LoadingItem loadingItem) {

  }

  /**
   * An inner (non-static) class, so each holder keeps a reference to the binder that created it.
   */
  public class LoadingViewHolder extends RecyclerView.ViewHolder {

    LoadingViewHolder(View itemView) {
      super(itemView);
    }
  }
}
