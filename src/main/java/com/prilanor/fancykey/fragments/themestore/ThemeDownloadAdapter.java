/*
 * Shows ThemeMeta entries directly as grid cells with the theme's preview. The theme that
 * UserSettings reports as current also gets a selected background and a use tag. For the default
 * theme the preview comes from a bundled asset; for any other theme it comes from the local
 * preview URL, with the remote URL as fallback. Cell size is fixed at construction, as in the
 * other theme binders, and taps go to the OnThemeClickListener with the bound ThemeMeta.
 */
package com.prilanor.fancykey.fragments.themestore;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.ImageUtils;
import com.prilanor.fancykey.views.RobotoTextView;

public class ThemeDownloadAdapter extends me.drakeet.multitype.ItemViewBinder<ThemeMeta, ThemeDownloadAdapter.ThemeDownloadViewHolder> {
  private OnThemeClickListener clickListener;

  private int itemWidth;
  private int itemHeight;

  @Override
  protected void onBindViewHolder(@NonNull ThemeDownloadViewHolder holder, @NonNull ThemeMeta theme) {
    bindView(holder, theme);
  }

  @NonNull
  protected ThemeDownloadViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  public ThemeDownloadAdapter(OnThemeClickListener clickListener) {
    this.clickListener = clickListener;
    // two columns separated by three item spaces
    itemWidth = (int) ((FancyKeyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels
        - 3 * FancyKeyApplication.getAppContext().getResources().getDimension(R.dimen.item_space)) / 2f);
    // Same 1.35 to 1 ratio as the other theme cells, so these grids share one cell shape.
    itemHeight = (int) (itemWidth / 1.35f);
  }

  @NonNull
  protected ThemeDownloadViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View itemView =  inflater.inflate(R.layout.view_theme_download_cell, parent, false);
    return new ThemeDownloadViewHolder(itemView);
  }

  protected void bindView(@NonNull ThemeDownloadViewHolder holder,
      @NonNull final ThemeMeta theme) {
    // The name is hidden on every bind, so the default theme's text set below stays invisible.
    holder.nameView.setVisibility(View.GONE);

    // 显示预览图
    if (theme.isDefault()) {
      String name = FancyKeyApplication.getAppContext().getResources().getString(R.string.default_theme);
      holder.nameView.setText(name);
      ImageUtils.loadImage(holder.thumbnail, "asset://android_asset/theme_preview_" + name + ".png", itemWidth, itemHeight);
    } else {
      // Prefers the local copy and falls back to the remote URL, then to an empty string if both
      // are null, so loadImage never receives null here.
      String previewURL = theme.getLocalPreviewURL();
      if (previewURL == null) {
        previewURL = theme.getPreviewURL();
      }

      if (previewURL == null) {
        previewURL = "";
      }
      ImageUtils.loadImage(holder.thumbnail, previewURL, itemWidth, itemHeight);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.onThemeSelected(theme);
      }
    });

    // Both branches set the background and the tag, so a recycled cell never keeps the highlight
    // of the theme it showed before.
    if (isCurrentTheme(theme.getName())) {
      holder.itemView.setBackgroundResource(R.drawable.bg_local_item_select);
      holder.useTag.setVisibility(View.VISIBLE);
    } else {
      holder.useTag.setVisibility(View.GONE);
      holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

  }

  /**
   * TextUtils.equals is null-safe, so a theme with a null name counts as current when
   * getCurrentTheme also returns null.
   */
  private boolean isCurrentTheme(String theme) {
    return TextUtils.equals(theme, UserSettings.getInstance().getCurrentTheme());
  }

  public class ThemeDownloadViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView thumbnail;
    private RobotoTextView nameView;
    private ImageView useTag;

    ThemeDownloadViewHolder(View itemView) {
      super(itemView);
      thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.theme_image);
      nameView = (RobotoTextView) itemView.findViewById(R.id.theme_name);
      useTag = (ImageView) itemView.findViewById(R.id.use_tag);
    }
  }

}
