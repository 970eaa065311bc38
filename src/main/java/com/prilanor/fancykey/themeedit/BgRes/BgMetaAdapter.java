/*
 * Binds ResourceItem values to cells of a multitype list. onCreateViewHolder inflates the cell
 * layout once per holder, and onBindViewHolder resets every view from item.meta on each bind,
 * because holders are reused for other items. The click handler writes back into item.meta by
 * calling setClicked(true), so the badge state is kept in the item rather than the view, and a
 * later bind shows the badge from whatever isNew() then returns.
 */
package com.prilanor.fancykey.themeedit.BgRes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.holder.CommonViewHolder;
import com.prilanor.fancykey.themeedit.binder.ResourceItem;

/**
 * Grid cell of one background resource on the background resources screen: its thumbnail (or
 * its name when it has none) and the "new" badge. A tap clears the badge and hands the item to
 * the listener.
 */
public class BgMetaAdapter extends me.drakeet.multitype.ItemViewBinder<ResourceItem, CommonViewHolder> {

    private final Context context;
    private final ItemClickListener listener;

    public BgMetaAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    protected CommonViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CommonViewHolder(inflater.inflate(R.layout.photo_customize_choose_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final CommonViewHolder holder, @NonNull final ResourceItem item) {
        SimpleDraweeView thumbView = holder.findView(R.id.resource_icon);
        // The hierarchy is built only the first time a view is bound; later binds reuse it and
        // only set the placeholder again.
        if (!thumbView.hasHierarchy()) {
            thumbView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).build());
        }
        thumbView.getHierarchy().setPlaceholderImage(R.drawable.background_placeholder);
        TextView nameView = holder.findView(R.id.resource_name);
        // Cells are recycled, so both branches set the name and the image.
        if (TextUtils.isEmpty(item.meta.getIconURL())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(item.meta.getDisplayName());
            // Setting a null URI clears any image a reused view still holds from an earlier item,
            // so only the placeholder and the name show.
            thumbView.setImageURI((String) null);
        } else {
            nameView.setVisibility(View.GONE);
            thumbView.setImageURI(item.meta.getIconURL());
        }
        holder.findView(R.id.resource_new).setVisibility(item.meta.isNew() ? View.VISIBLE : View.GONE);
        // The selection mark in this layout stays hidden on every bind.
        holder.findView(R.id.resource_selecte).setVisibility(View.GONE);
        holder.itemView.setContentDescription(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden directly on this view instead of rebinding the cell; the
                // listener gets the item whether or not it was new.
                if (item.meta.isNew()) {
                    item.meta.setClicked(true);
                    holder.findView(R.id.resource_new).setVisibility(View.GONE);
                }
                // With no listener, a tap only clears the badge.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(ResourceItem item);
    }
}
