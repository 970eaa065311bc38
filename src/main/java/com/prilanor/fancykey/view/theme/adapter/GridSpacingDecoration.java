/*
 * Adds spacing around theme preview cells in a grid RecyclerView whose items come from a MultiType
 * adapter. Only ThemeMeta items get offsets, split by column so the outer edges and the inner gap
 * come out even. Every other item type keeps zero offsets.
 */
package com.prilanor.fancykey.view.theme.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.ThemeMeta;

/**
 * ItemDecoration for GridLayoutManager.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private me.drakeet.multitype.MultiTypeAdapter adapter;

    public GridSpacingDecoration(Context context, me.drakeet.multitype.MultiTypeAdapter adapter) {
        horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing8);
        verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing4);
        this.adapter = adapter;
    }

    /**
     * 设置ItemDecoration的间距
     **/
    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, which is what non-theme items end up with.
        super.getItemOffsets(outRect,v,parent,state);
        int position = parent.getChildAdapterPosition(v);
        // Views that are being removed or not yet bound have no adapter position, so no offsets
        // are set.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // The cast requires the RecyclerView to use a GridLayoutManager.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        // MultiType uses the type pool index as the view type, so this matches only items
        // registered for ThemeMeta.
        if (type == adapter.getTypePool().firstIndexOf(ThemeMeta.class)) {
            int spanIndex = layoutParams.getSpanIndex();
            // With horizontalSpacing 16, span 0 gets left 16 and right 8, and span 1 gets left 8
            // and right 16. Integer division rounds odd halves down.
            outRect.left = horizontalSpacing - horizontalSpacing * spanIndex / 2;
            outRect.right = horizontalSpacing * (spanIndex + 1) / 2;
            outRect.bottom = verticalSpacing;
        }
    }
}
