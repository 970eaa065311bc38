/*
 * Adds spacing around cells in a multi-type theme grid, finding each child's view type through the
 * adapter's type pool. Theme cells get a top gap plus left and right insets that depend on their
 * column. Ad cells get the full horizontal spacing on both sides and a top gap, but only while the
 * usage store's log flag is off. Every other item type keeps the zero offsets set by the
 * superclass.
 */
package com.prilanor.fancykey.view.themeitems;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.fragments.themestore.AdItem;
import com.prilanor.fancykey.view.model.ThemeItem;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;

    private me.drakeet.multitype.MultiTypeAdapter adapter;


    public GridSpacingDecoration(Context context, me.drakeet.multitype.MultiTypeAdapter adapter) {
        super();
        this.horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing8);
        this.verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing6);
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);

        // A child that is being removed or not yet bound reports a negative position and gets no
        // extra spacing.
        if (pos >= 0) {
            int itemType = adapter.getItemViewType(pos);
            if (itemType == adapter.getTypePool().firstIndexOf(ThemeItem.class)) {
                // span index of the item inside its row
                int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

                // With h = 16 pixels, column 0 gets left 16 and right 8, and column 1 gets left 8
                // and right 16. In a two-column grid the outer edges and the middle gap are
                // therefore all 16 wide. Integer division rounds odd halves down.
                outRect.left = horizontalSpacing - (horizontalSpacing * column / 2);
                outRect.right = horizontalSpacing * (column + 1) / 2;
                outRect.top = verticalSpacing;
            }
            if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                if (itemType == adapter.getTypePool().firstIndexOf(AdItem.class)) {
                    outRect.left = horizontalSpacing;
                    outRect.right = horizontalSpacing;
                    outRect.top = verticalSpacing;
                }
            }
        }
    }
}
