/*
 * Feeds StickerData items into a RecyclerView, with one position that can be marked as a search
 * divider. setStickers replaces the whole list and records that position. getItemViewType then
 * reports the divider's view type there, which the owning widget's span lookup and decorations
 * also use. Sticker cells are StickerItemView instances that forward taps to the single registered
 * StickerSelectListener.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.prilanor.fancykey.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public class StickerViewHolder extends RecyclerView.ViewHolder {

    public StickerViewHolder(View itemView) {
      super(itemView);
    }
  }

  private static class SearchHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * gridColumns is the orientation value used by the widget's layout manager. For 0 (horizontal)
     * the divider is a thin vertical bar, dividerWidth wide and -1 (MATCH_PARENT) tall, with top
     * and bottom margins. Otherwise it is a full-width bar, dividerWidth tall, with left and right
     * margins.
     */
    SearchHeaderViewHolder(View itemView, int gridColumns) {
      super(itemView);
      Context context = itemView.getContext();
      final int dividerWidth =
          (int) context.getResources().getDimension(R.dimen.sticker_search_recycler_divider_width);
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          new StaggeredGridLayoutManager.LayoutParams(gridColumns == 0 ? dividerWidth : -1,
              gridColumns != 0 ? dividerWidth : -1);
      if (gridColumns == 0) {
        int mar = (int) context.getResources().getDimension(R.dimen.sticker_recycler_horizontal_padding);
        layoutParams.setMargins(0, mar, 0, mar);
      } else {
        int mar = (int) context.getResources().getDimension(R.dimen.sticker_recycler_vertical_padding);
        layoutParams.setMargins(mar, 0, mar, 0);
      }

      itemView.setLayoutParams(layoutParams);
    }
  }

  private Context context;

  private int gridColumns;

  /**
   * -1 means no divider; it matches no valid position.
   */
  private int searchPosition = -1;

  private List<StickerData> stickers = new ArrayList<>();

  public interface StickerSelectListener {
    void onStickerSelected(@NonNull StickerData sticker);
  }

  private StickerSelectListener stickerListener;

  public StickerAdapter(@NonNull Context context, int gridColumns) {
    this.context = context;
    this.gridColumns = gridColumns;
  }

  /**
   * The count includes the entry at searchPosition, so the caller's list must hold an element
   * there. With 10 stickers and searchPosition 3, item 3 is the divider and stickers.get(3) is
   * never shown. The old items are reported as removed before the new ones are added.
   */
  public void setStickers(List<StickerData> stickers, int searchPosition) {
    final int countBeforeInsert = this.stickers.size();
    if (countBeforeInsert > 0) {
      this.stickers.clear();
      notifyItemRangeRemoved(0, countBeforeInsert);
    }
    this.searchPosition = searchPosition;
    this.stickers.addAll(stickers);
    notifyDataSetChanged();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // 2343234 is the view type of the search divider
    return viewType == 2343234
        ? new SearchHeaderViewHolder(new View(context), gridColumns)
        : (new StickerViewHolder(new StickerItemView(context)));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The divider position binds nothing, because its holder is a plain View with no sticker.
    if (position != searchPosition) {
      StickerData sticker = stickers.get(position);
      ((StickerItemView) viewHolder.itemView).bindSticker(stickerListener, sticker);
    }
  }

  @Override public int getItemCount() {
    return stickers.size();
  }

  @Override
  public int getItemViewType(int position) {
    // All other positions fall back to the default view type, 0.
    return position == searchPosition ? 2343234 : super.getItemViewType(position);
  }

  public void setStickerListener(@NonNull StickerSelectListener stickerListener) {
    this.stickerListener = stickerListener;
  }

  public int getSearchPosition() {
    return searchPosition;
  }
}
