/*
 * Shows ThemeItem entries as two-column grid cells with the theme's title and preview image, and
 * reports taps to an OnThemeClickListener. The cell size is computed once in the constructor from
 * the app context's screen width and passed to ImageUtils.loadImage on every bind. A screen-width
 * change after construction is therefore not picked up by this binder.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeCategoryAdapter extends me.drakeet.multitype.ItemViewBinder<ThemeItem, ThemeCategoryAdapter.ThemeCategoryViewHolder> {


  private OnThemeClickListener listener;

  private int itemWidth;
  private int itemHeight;

  @Override
  protected void onBindViewHolder(@NonNull ThemeCategoryViewHolder holder, @NonNull ThemeItem item) {
    bindCategory(holder, item);
  }

  @NonNull
  protected ThemeCategoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  public ThemeCategoryAdapter(OnThemeClickListener listener) {
    Context context = FancyKeyApplication.getAppContext();
    // Screen width minus three item spaces, halved for two columns; for example, 1080px wide with
    // a 16px space gives (1080 - 48) / 2 = 516.
    itemWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.item_space) * 3) / 2f);
    // Fixed ratio of 1.35 wide to 1 high; 516 / 1.35 = 382.2, truncated to 382.
    itemHeight = (int) (itemWidth / 1.35f);

    this.listener = listener;

  }

  @NonNull
  protected ThemeCategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View itemView = inflater.inflate(R.layout.view_theme_category_item, parent, false);
    return new ThemeCategoryViewHolder(itemView);
  }

  protected void bindCategory(@NonNull ThemeCategoryViewHolder holder, @NonNull final ThemeItem item) {
    // With a null title the text is cleared; the image and click target are always bound, so a
    // reused holder keeps nothing from its previous item.
    if (item.getTheme().getThemeTitle() != null) {
      holder.titleView.setText(item.getTheme().getThemeTitle());
    } else {
      holder.titleView.setText("");
    }
      // A new listener on every bind captures this item and replaces the one a recycled cell held.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener is called without a null check, so the constructor must receive a
          // non-null listener or a tap throws.
          listener.onThemeSelected(item.getTheme());
        }
      });
      ImageUtils.loadImage(holder.thumbnail, item.getTheme().getPreviewURL(), itemWidth, itemHeight);
  }

  public class ThemeCategoryViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView thumbnail;
    private RobotoTextView titleView;

    ThemeCategoryViewHolder(View itemView) {
      super(itemView);
      thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.theme_image);
      titleView = (RobotoTextView) itemView.findViewById(R.id.theme_name);
    }
  }
}
