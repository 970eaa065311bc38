/*
 * Binds CategoryHeaderItem rows of a multitype list: onCreateViewHolder inflates the header layout
 * and onBindViewHolder writes the category name into it. Both overrides only delegate to protected
 * methods, which subclasses can override.
 */
package com.prilanor.fancykey.activity.customization;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.common.SparseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

public class CategoryHeaderViewBinder extends ItemViewBinder<CategoryHeaderItem, SparseViewHolder> {

    @Override
    protected void onBindViewHolder(@NonNull SparseViewHolder holder, @NonNull CategoryHeaderItem item){
        bindCategoryHeader(holder,item);

    }

    @NonNull
    @Override
    protected SparseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater,parent);
    }

    @NonNull
    protected SparseViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent){
        // Inflates with the parent's context and does not use the passed inflater; attachToRoot is
        // false because RecyclerView adds the view itself.
        final View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_type_header, parent, false);
        root.setTag(CategoryHeaderItem.class);
        return new SparseViewHolder(root);
    }

    protected void bindCategoryHeader(@NonNull SparseViewHolder holder, @NonNull CategoryHeaderItem item){
        holder.setText(R.id.category_name, item.categoryName);
        // The name also serves as the row's accessibility description, so a screen reader
        // announces the header text.
        holder.itemView.setContentDescription(item.categoryName);

    }

}
