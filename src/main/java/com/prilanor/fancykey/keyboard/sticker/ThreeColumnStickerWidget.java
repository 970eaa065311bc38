/*
 * Provides a three-column vertical sticker grid. It extends the base widget with an item
 * decoration that spaces each cell and widens the outer edges. The decoration reads the adapter's
 * search position so the divider row gets no right inset.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.fancykey.R;

@SuppressLint("ViewConstructor") public class ThreeColumnStickerWidget extends BaseStickerWidget {

  public ThreeColumnStickerWidget(Context context) {
    // 3 is the span count and 1 the orientation argument, vertical.
    super(context, 3, 1);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      private int horizontalPadding = (int) getContext().getResources()
          .getDimension(R.dimen.sticker_recycler_horizontal_padding);
      private int verticalPadding = (int) getContext().getResources()
          .getDimension(R.dimen.sticker_recycler_vertical_padding);

      @Override
      public void getItemOffsets(Rect rect, View childView, RecyclerView parent, RecyclerView.State state) {
        // Every cell starts with the same left and right inset and a bottom inset, then one of the
        // special cases below may change a single side.
        rect.left = verticalPadding;
        rect.bottom = horizontalPadding;
        rect.right = verticalPadding;
        // Only the first matching case applies. With 10 items and no search row, position 0 gets
        // double left, positions 7 to 9 get double right, and all others keep the defaults.
        // Position 0 never gets the double right, even when there are 3 or fewer items.
        int pos = parent.getChildLayoutPosition(childView);
        if (pos == stickerAdapter.getSearchPosition()) {
          rect.right = 0;
        } else if (pos == 0) {
          rect.left = verticalPadding * 2;
        } else if (pos >= state.getItemCount() - 3) {
          rect.right = verticalPadding * 2;
        }
      }
    });
  }
}
