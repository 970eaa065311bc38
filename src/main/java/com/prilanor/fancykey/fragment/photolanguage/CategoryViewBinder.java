/*
 * Renders a section header row in the language list by setting the category title into a text
 * view.
 */
package com.prilanor.fancykey.fragment.photolanguage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Holds no state, so a single registered instance serves every header row.
 */
public class CategoryViewBinder extends ItemViewBinder {
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindCategory((SparseViewHolder) holder, (LanguageCategoryItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected SparseViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SparseViewHolder(inflater.inflate(R.layout.viewholder_category, parent, false));
    }

    /**
     * Only the text changes on rebind, so a recycled header needs no other reset.
     */
    protected void bindCategory(@NonNull SparseViewHolder holder, @NonNull LanguageCategoryItem categoryItem) {
        holder.setText(R.id.language_category, categoryItem.title);
    }
}
