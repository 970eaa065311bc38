/*
 * Supplies the loading-indicator row for the multi-type theme list: each holder inflates the
 * loading layout, and binding does nothing because the row carries no data. The untyped
 * onBindViewHolder and onCreateViewHolder overrides cast and forward to the typed bind and
 * createViewHolder. This binder must therefore only be registered for LoadingItem values, or the
 * casts throw.
 */
package com.prilanor.fancykey.view.themeitems;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.fragments.themestore.LoadingItem;

public class LoadingItemBinder extends me.drakeet.multitype.ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        LoadingItemBinder.this.bind((LoadingViewHolder) holder, (LoadingItem) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    @NonNull
    protected LoadingViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.view_photo_loading, parent, false);
        return new LoadingViewHolder(root);
    }

    protected void bind(@NonNull LoadingViewHolder holder, @NonNull LoadingItem item) {
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
