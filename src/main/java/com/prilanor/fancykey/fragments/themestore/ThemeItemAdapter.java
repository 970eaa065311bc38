/*
 * Shows ThemeItem entries in the same download-cell layout that ThemeDownloadAdapter uses, filling
 * in the theme's title and preview and reporting taps to an OnThemeClickListener. Unlike
 * ThemeCategoryAdapter, it remembers the last preview URL in the thumbnail's view tag. It skips
 * the reload when a recycled cell is bound to an item with the same URL. Cell size is fixed once
 * in the constructor from the screen width.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeItemAdapter extends me.drakeet.multitype.ItemViewBinder<ThemeItem, ThemeItemAdapter.ThemeItemViewHolder> {

  private OnThemeClickListener listener;
  private int itemWidth, itemHeight;

  @Override
  protected void onBindViewHolder(@NonNull ThemeItemViewHolder holder, @NonNull ThemeItem item) {
    bindItem(holder, item);
  }

  @NonNull
  protected ThemeItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  public ThemeItemAdapter(OnThemeClickListener listener) {
    Context context = FancyKeyApplication.getAppContext();
    // Computed as (width - 3 item spaces) / 2; for example, 720px with 12px spaces gives (720 -
    // 36) / 2 = 342, and the height below is 342 / 1.35 = 253.3, truncated to 253.
    itemWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.item_space) * 3) / 2f);
    itemHeight = (int) (itemWidth / 1.35f);
    this.listener = listener;

  }

  @NonNull
  protected ThemeItemViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.view_theme_download_cell, parent, false);
    return new ThemeItemViewHolder(itemView);
  }

  protected void bindItem(@NonNull ThemeItemViewHolder holder, @NonNull final ThemeItem item) {
    // With a null title the text is cleared; the image, tag and click target are always bound, so
    // a reused holder keeps nothing from its previous item.
    if (item.getTheme().getThemeTitle() != null) {
      holder.nameView.setText(item.getTheme().getThemeTitle());
    } else {
      holder.nameView.setText("");
    }
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onThemeSelected(item.getTheme());
        }
      });
      // the tag holds the preview URL already shown, so the same image is not loaded again
      if (holder.thumbnail.getTag() != null) {
        // For example, a tag of "a.png" with a new item also at "a.png" skips the load, while
        // "b.png" loads. A null URL never equals a non-null tag, so it loads. The cast requires
        // that nothing else stores a non-String tag on this view.
        if (!TextUtils.equals((String) holder.thumbnail.getTag(), item.getTheme().getPreviewURL())) {
          ImageUtils.loadImage(holder.thumbnail, item.getTheme().getPreviewURL(), itemWidth, itemHeight);
        }
      } else {
        ImageUtils.loadImage(holder.thumbnail, item.getTheme().getPreviewURL(), itemWidth, itemHeight);
      }
      // Stored after the load decision, so the next bind compares against this item's URL. Storing
      // null sends the next bind down the else branch and forces a load.
      holder.thumbnail.setTag(item.getTheme().getPreviewURL());

  }

  public class ThemeItemViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView thumbnail;
    private RobotoTextView nameView;

    ThemeItemViewHolder(View itemView) {
      super(itemView);
      thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.theme_image);
      nameView = (RobotoTextView) itemView.findViewById(R.id.theme_name);
    }
  }

}
