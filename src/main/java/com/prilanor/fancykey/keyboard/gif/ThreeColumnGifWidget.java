/*
 * Three-column vertical GIF grid on BaseGifWidget that spaces its items with a fixed item
 * decoration.
 */
package com.prilanor.fancykey.keyboard.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;

@SuppressLint("ViewConstructor")
public class ThreeColumnGifWidget extends BaseGifWidget {
    public ThreeColumnGifWidget(Context context) {
        super(context,3,RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Both paddings are read from dimension resources once, when the decoration is
            // created, and truncated to whole pixels.
            private int h_padding = (int)getContext().getResources().getDimension(R.dimen.gif_recycler_horizontal_padding);
            private int v_padding = (int)getContext().getResources().getDimension(R.dimen.gif_recycler_vertical_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same offsets, horizontal padding on both sides and vertical
                // padding below only, so neighbours in a row sit two horizontal paddings apart.
                outRect.left = h_padding;
                outRect.right = h_padding;
                outRect.bottom = v_padding;

            }
        });
    }

    @Override
    protected int getSpanSize() {
        return 3;
    }
}
