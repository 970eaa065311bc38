package com.prilanor.fancykey.holder;

import android.view.View;

import com.prilanor.fancykey.common.SparseViewHolder;

/**
 * View holder of the theme editor's list items; finds and caches child views by id.
 */
public class CommonViewHolder extends SparseViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}
