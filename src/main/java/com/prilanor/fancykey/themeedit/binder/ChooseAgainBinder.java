/*
 * Binds the row that lets the user pick a background picture again. It inflates
 * item_to_choose_again, tags the root with ChooseAgainTag's class, and on bind attaches the
 * supplied click listener and the app font to the row's button. With the no-argument constructor
 * nothing is attached.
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
import com.prilanor.fancykey.util.FontUtils;

/**
 *
 *  重新选择图片 挑选背景
 */

public class ChooseAgainBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;
    private View.OnClickListener clickListener;

    public ChooseAgainBinder() {
    }

    public ChooseAgainBinder(View.OnClickListener clickListener, Context context) {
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
        View view = inflater.inflate(R.layout.item_to_choose_again, parent, false);
        // Tags the root view with the marker class object itself, not with an instance.
        view.setTag(ChooseAgainTag.class);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindHolder((CommonViewHolder) viewHolder, (ChooseAgainTag) item);
    }


    protected void bindHolder(@NonNull CommonViewHolder viewHolder, @NonNull ChooseAgainTag item) {
        // The font is applied only inside this check, so without a listener the button keeps its
        // layout font as well as having no handler.
        if (clickListener != null) {
            viewHolder.setOnClickListener(R.id.to_choose_again_btn, clickListener);
            FontUtils.applyFont((View) viewHolder.findView(R.id.to_choose_again_btn), context, false);
        }

    }
}
