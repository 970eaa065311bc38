/*
 * Binds plain String items as text labels in a MultiType list and applies the app font using the
 * constructor's context.
 */
package com.prilanor.fancykey.view.theme.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.FontUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class RecentLabelAdapter extends me.drakeet.multitype.ItemViewBinder<String, RecentLabelAdapter.LabelViewHolder> {
    // The recently used label view.

    @NonNull
    @Override
    protected LabelViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.provider_my_theme_label, parent, false);
        return new LabelViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull LabelViewHolder holder, @NonNull String labelName) {
        holder.labelText.setText(labelName);
        // The font is reapplied on each bind with the false flag, unlike the true flag used for
        // the customize card title.
        FontUtils.applyFont(holder.labelText, context, false);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public, unlike the other holders' fields, so code outside this binder can reach the
         * label view.
         */
        public RobotoTextView labelText;
        LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            labelText = (RobotoTextView) itemView.findViewById(R.id.recently_used_tv);
        }
    }

    /**
     * Set once by the constructor and used only for font styling.
     */
    private Context context;

    public RecentLabelAdapter(Context context) {
        this.context = context;
    }
}
