/*
 * Binds the row that opens the gallery. It inflates item_to_gallery, tags the root with
 * GalleryTag's class, and on bind attaches the supplied click listener to the row's button. With
 * the no-argument constructor both fields stay null, so the button gets no handler.
 */
package com.prilanor.fancykey.themeedit.binder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.holder.CommonViewHolder;

/**
 *
 * 打开相册定制的入口
 */

public class GalleryBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;
    private View.OnClickListener clickListener;


    public GalleryBinder() {
    }

    public GalleryBinder(View.OnClickListener clickListener, Context context) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_to_gallery, parent, false);
        // Tags the root view with the marker class object itself, not with an instance.
        view.setTag(GalleryTag.class);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {

        bindHolder((CommonViewHolder) viewHolder, (GalleryTag) item);
    }


    protected void bindHolder(@NonNull CommonViewHolder viewHolder, @NonNull GalleryTag item) {
        // A null listener leaves the button without a handler; on a recycled view, any handler set
        // earlier stays.
        if (clickListener != null) {
            viewHolder.setOnClickListener(R.id.to_gallery_btn, clickListener);
        }

    }
}
