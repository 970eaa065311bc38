/*
 * Hosts a themed sticker grid in a ViewFlipper that can switch between the list, a loading view,
 * an empty view and a retry view. The constructor inflates the layout, binds the child views, and
 * wires a StickerAdapter into a GridLayoutManager whose span lookup makes the search divider fill
 * a whole row. Taps flow from each StickerItemView through the adapter's listener to whatever
 * StickerTapListener is set at that moment. Subclasses pick the column count and add spacing.
 * While attached to a window the widget is registered with ThemeManager, and onComplete reapplies
 * the current theme's colours and retry background.
 */
package com.prilanor.fancykey.keyboard.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.themes.ThemeCallback;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeTextStyle;
import com.prilanor.fancykey.themes.Theme;

import java.util.List;

@SuppressLint("ViewConstructor") public class BaseStickerWidget extends LinearLayout implements ThemeCallback {

  @BindView(R.id.widget_recycler) RecyclerView recyclerView;
  /**
   * Child order in the layout matters: setContentShown, showEmptyView and showRetry select
   * children 0 to 3 by index.
   */
  @BindView(R.id.widget_switcher) ViewFlipper viewSwitcher;
  @BindView(R.id.loading_view) View loadingView;
  @BindView(R.id.retry_button) Button btnRetry;
  @BindView(R.id.retry_bg) ImageView bgRetry;
  @BindView(R.id.retry_text) TextView tvRetry;

  /**
   * May be null or replaced at any time; the adapter callback reads it on each tap, so it can be
   * set after construction.
   */
  protected StickerTapListener stickerTapListener;
  protected StickerAdapter stickerAdapter;
  private GridLayoutManager gridLayoutManager;

  /**
   * The columns argument is the span count. The gridColumns argument is passed both to the adapter
   * and as the layout manager's orientation, so the widgets here pass 1 for a vertical grid.
   */
  public BaseStickerWidget(Context context, final int columns, final int gridColumns) {
    super(context);
    inflate(context, R.layout.view_base_sticker, this);
    // Binding must come before any use of recyclerView or the retry views, including the
    // onComplete call at the end.
    ButterKnife.bind(this);

    stickerAdapter = new StickerAdapter(context, gridColumns);
    stickerAdapter.setStickerListener(new StickerAdapter.StickerSelectListener() {
      @Override public void onStickerSelected(@NonNull StickerData data) {
        if (stickerTapListener != null) {
          stickerTapListener.onStickerTapped(data);
        }
      }
    });

    gridLayoutManager = new GridLayoutManager(context, columns, gridColumns, false);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // The view type comes from StickerAdapter.getItemViewType. With 6 columns, the divider
      // returns span 6 and takes a full row, and each sticker takes 1 of the 6 spans.
      @Override public int getSpanSize(int position) {
        // the search divider takes the whole row, stickers take one span
        switch (stickerAdapter.getItemViewType(position)) {
          case 2343234:
            return columns;
          default:
            return 1;
        }
      }
    });
    // Prefetch is turned off and the item animator is cleared, so list swaps via setStickers
    // redraw directly, with no prefetched or animated holders.
    gridLayoutManager.setItemPrefetchEnabled(false);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    recyclerView.setAdapter(stickerAdapter);

    // The theme is applied once here because the ThemeManager listener is only registered once the
    // view is attached.
    onComplete();
  }

  /**
   * Loads the given imojis into the widget, correctly offsetting any space needed for an optional
   * search label.
   *
   * @param stickers the imojis to display
   * @param searchPosition the (optional) search position in the list, with -1 for no search offset
   * @param animated currently ignored
   */
  public void loadStickers(List<StickerData> stickers, int searchPosition, boolean animated) {
    // reset to top
    gridLayoutManager.scrollToPositionWithOffset(0, 0);
    stickerAdapter.setStickers(stickers, searchPosition);
  }

  /**
   * Registers a listener for when a sticker has been tapped or clicked.
   *
   * @param listener the {@link StickerTapListener} to call when stickers are tapped or clicked.
   */

  public void setStickerTapListener(StickerTapListener listener) {
    this.stickerTapListener = listener;
  }

  public void setContentShown(boolean show) {
    // true shows child 0, the recycler; false shows child 1.
    viewSwitcher.setDisplayedChild(show ? 0 : 1);
  }

  public void showEmptyView() {
    viewSwitcher.setDisplayedChild(2);
  }

  public void showRetry(View.OnClickListener retryClickListener) {
    viewSwitcher.setDisplayedChild(3);
    // The listener is replaced on every call, so only the most recent retry action runs.
    btnRetry.setOnClickListener(retryClickListener);
  }

  public void scrollToTop() {
    gridLayoutManager.scrollToPositionWithOffset(0, 0);
  }

  /**
   * The retry text uses the font attribute's colour when the theme has one, otherwise
   * Text_Color_Key. The retry button always uses Text_Color_Key. If the theme has no kb_hint
   * drawable, the retry background stays as it was.
   */
  @Override public void onComplete() {
    Theme theme = ThemeManager.getInstance().getTheme(getContext());
    int textColor = theme.getColor("Text_Color_Key");
    ThemeTextStyle font_attrib = theme.getFontAttribute();
    if (font_attrib != null) {
      int titletextcolor = font_attrib.getTextColor();
      tvRetry.setTextColor(titletextcolor);
    } else {
      tvRetry.setTextColor(textColor);
    }
    btnRetry.setTextColor(textColor);

    Drawable drawable = theme.getDrawable("kb_hint");
    if (drawable != null) {
      Drawable.ConstantState state = drawable.getConstantState();
      if (state != null) {
        // A drawable built from the ConstantState is a separate instance for this ImageView, so
        // its bounds and state are not shared with the theme's copy. The original drawable is only
        // used when it offers no constant state.
        Drawable drawableNew =
            state.newDrawable(this.getContext().getResources());
        bgRetry.setImageDrawable(drawableNew);
      } else {
        bgRetry.setImageDrawable(drawable);
      }
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is paired with removal in onDetachedFromWindow, so a detached widget gets no
    // theme callbacks.
    ThemeManager.getInstance().addListener(this, this.getContext());
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ThemeManager.getInstance().removeListener(this);
  }
}
