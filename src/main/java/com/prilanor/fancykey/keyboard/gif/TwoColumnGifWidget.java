package com.prilanor.fancykey.keyboard.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;

/**
 * A vertical two-column GIF grid whose outer edge cells get double horizontal padding.
 */
@SuppressLint("ViewConstructor")
public class TwoColumnGifWidget extends BaseGifWidget {

    public TwoColumnGifWidget(Context context) {
        super(context,2,RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int h_padding = (int)getContext().getResources().getDimension(R.dimen.gif_recycler_horizontal_padding);
            private int v_padding = (int)getContext().getResources().getDimension(R.dimen.gif_recycler_vertical_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = h_padding;
                outRect.bottom = v_padding;
                outRect.right = h_padding;

                // the special item gets no right padding; left-column items get double left padding and right-column items double right padding
                int position = parent.getChildLayoutPosition(view);
                // This check comes first, so the special item keeps its normal left padding even
                // when it falls in either column.
                if (position == gifAdapter.getSpecialPosition()) {
                    outRect.right = 0;
                } else if (position >= 0 && position % 2 == 0) {
                    outRect.left = 2 * h_padding;
                } else if (position % 2 == 1) {
                    outRect.right = 2*h_padding;
                }

            }
        });
    }

    @Override
    protected int getSpanSize() {
        return 2;
    }
}
