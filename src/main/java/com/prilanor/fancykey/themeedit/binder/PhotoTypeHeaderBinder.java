/*
 * Binds a category header row from a CategoryHeaderItem. It shows the category name with its first
 * letter upper-cased and styled by the app font, and puts the raw name in the content description
 * for accessibility.
 */
package com.prilanor.fancykey.themeedit.binder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.activity.customization.CategoryHeaderItem;
import com.prilanor.fancykey.holder.CommonViewHolder;
import com.prilanor.fancykey.util.FontUtils;

/**
 *
 * 分类的头部
 */

public class PhotoTypeHeaderBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;

    public PhotoTypeHeaderBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates through the parent's context instead of the inflater passed in.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_photo_type_header, parent, false);
        // Tags the root view with the item class object itself, not with an instance.
        view.setTag(CategoryHeaderItem.class);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (CategoryHeaderItem) item);
    }


    protected void bindHolder(@NonNull CommonViewHolder viewHolder, @NonNull CategoryHeaderItem item) {
        // Needs a non-empty categoryName, since substring(0, 1) throws on an empty string; e.g.
        // "fonts" becomes "Fonts". toUpperCase uses the default locale.
        String name = item.categoryName.substring(0, 1).toUpperCase() + item.categoryName
                .substring(1);
        viewHolder.setText(R.id.category_name, name);
        FontUtils.applyFont((View) viewHolder.findView(R.id.category_name), context, true);
        // The content description gets the unchanged name, not the capitalised one.
        viewHolder.itemView.setContentDescription(item.categoryName);
    }
}
