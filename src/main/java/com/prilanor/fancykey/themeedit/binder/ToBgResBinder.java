/*
 * Binds the row that opens the background resource list. It inflates item_to_bg_res and tags the
 * root with ToBgResTag's class. On bind it attaches the click listener to the row's button and
 * then gives the button view to the ViewCallback, so the host can keep or adjust that view. Either
 * part is skipped when its field is null.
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
 *  打开背景资源的入口
 */

public class ToBgResBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;
    private View.OnClickListener clickListener;
    private ViewCallback callback;

    public ToBgResBinder(View.OnClickListener clickListener,ViewCallback callback, Context context) {
        this.clickListener = clickListener;
        this.context = context;
        this.callback=callback;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CommonViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_to_bg_res, parent, false);
        // Tags the root view with the marker class object itself, not with an instance.
        view.setTag(ToBgResTag.class);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (ToBgResTag) item);
    }


    protected void bindHolder(@NonNull CommonViewHolder viewHolder, @NonNull ToBgResTag item) {
        if (clickListener != null) {
            viewHolder.setOnClickListener(R.id.to_bg_res_btn, clickListener);
        }
        // Runs on every bind, so the callback may get a different button view after recycling.
        if(callback!=null){
            callback.accept(viewHolder.findView(R.id.to_bg_res_btn));
        }


    }
    /**
     * Gets the bound row's button view after its click listener is set.
     */
    public interface ViewCallback{
        void accept(View v);
    }
}
